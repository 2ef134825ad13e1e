/*
 * Lists one account folder's messages. onCreateView resolves the account and folder from the
 * arguments, builds the adapter and calls reloadMessages, which queries the database newest first
 * and keeps only rows matching the search term. The sync listener is registered only between
 * onStart and onStop, so sync results reach the list only while it is started. Row taps post a
 * runnable with the chosen message; check-box taps toggle the ListView's modal multi-choice
 * checks, which getCheckedItemsUIds reads back.
 */
package com.cisco.bce.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.os.Handler;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.Toast;

import com.cisco.bce.R;
import com.cisco.bce.actionmode.MessageMultiChoiceListener;
import com.cisco.bce.adapter.LandingInboxAdapter;
import com.cisco.bce.applicationController.BaseBCEActivity;
import com.cisco.bce.db.DatabaseManager;
import com.cisco.bce.db.MessageFilter;
import com.cisco.bce.db.SimpleOrderBy;
import com.cisco.bce.db.label.AccountLabel;
import com.cisco.bce.dbObject.Account;
import com.cisco.bce.dbObject.Folder;
import com.cisco.bce.dbObject.Message;
import com.cisco.bce.emailclient.util.MailAccountUtils;
import com.cisco.bce.host.ItemClickListener;
import com.cisco.bce.host.ItemSelectListener;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

/**
 * The landing screen's message list: the secure messages of one account folder, newest first.
 * It asks the mailbox sync for new mail when shown and reloads on the sync's broadcasts; a tapped
 * row is reported to the screen; a row's check box checks it for the delete action mode.
 */
public class MessageListFragment extends Fragment implements ItemSelectListener, ItemClickListener {
    /**
     * -1 means no message is selected; clearSelection sets it back.
     */
    final AtomicLong selectedMessageId = new AtomicLong(-1);
    /**
     * One-based after a tap: tapping the third row (position 2) stores 3; -1 means none.
     */
    final AtomicInteger currentPosition = new AtomicInteger(-1);
    final SearchView.OnQueryTextListener queryTextListener = new SearchQueryListener(this);
    final SearchResultCallback syncListener = new SearchResultCallback(this);
    final Handler handler = new Handler();
    SearchView searchView;

    private Account account;
    private Folder folder;
    private String searchTerm;
    private ListView listView;
    private View emptyLabel;
    private LandingInboxAdapter adapter;

    public static MessageListFragment newInstance(Bundle bundle) {
        MessageListFragment fragment = new MessageListFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        // Missing arguments act as an empty bundle, so the defaults below apply.
        Bundle args = getArguments() != null ? getArguments() : new Bundle();
        account = args.getParcelable(Account.class.getName());
        // A parcelled account wins; otherwise an "accountId" of 0, which getLong also returns when
        // absent, means no account.
        if (account == null && args.getLong("accountId") != 0) {
            account = DatabaseManager.getDatabase().getAccountDao().findById(args.getLong("accountId"));
        }
        // A missing or zero "folderId" opens the inbox.
        folder = args.getLong("folderId") != 0 ? Folder.fromCode(args.getLong("folderId")) : Folder.INBOX;

        View view = inflater.inflate(R.layout.fragm_message_list, container, false);
        listView = (ListView) view.findViewById(R.id.messageList);
        emptyLabel = view.findViewById(R.id.emptyLabel);
        // Starts empty; reloadMessages fills it a few lines below.
        adapter = new LandingInboxAdapter(getActivity(), new ArrayList(), folder.getCode());
        adapter.setItemClickListener(this);
        adapter.setSelectorClickListener(this);
        listView.setAdapter(adapter);
        // In this mode the first checked row starts the action mode run by
        // MessageMultiChoiceListener.
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE_MODAL);
        listView.setMultiChoiceModeListener(new MessageMultiChoiceListener(getActivity()));
        listView.setOnHierarchyChangeListener(new ChildHierarchyListener(this));
        reloadMessages();
        // A sync is started only on first creation, not after a restore, and only when there is an
        // account.
        if (savedInstanceState == null && account != null) {
            MailAccountUtils.startLatestSync(getActivity(), account.getId(), folder.getCode());
        }
        return view;
    }

    /** The landing menu's search view: its query filters this list, closing it shows the whole folder again. */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Nothing is inflated here, so R.id.menuSearch must already be in the menu or findItem
        // returns null.
        searchView = (SearchView) menu.findItem(R.id.menuSearch).getActionView();
        searchView.setOnSearchClickListener(new SearchClickListener(this, menu));
        searchView.setOnCloseListener(new SearchCloseListener(this, menu));
        searchView.addOnLayoutChangeListener(new SearchLayoutListener(this, menu));
    }

    @Override
    public void onStart() {
        super.onStart();
        ((BaseBCEActivity) getActivity()).addListener(syncListener);
    }

    /**
     * The listener is removed before super.onStop, mirroring the registration after super.onStart.
     */
    @Override
    public void onStop() {
        ((BaseBCEActivity) getActivity()).removeListener(syncListener);
        super.onStop();
    }

    /** Reads the folder's messages from the database again, newest first. */
    void reloadMessages() {
        // Before onCreateView has built the adapter there is no list to fill, so the call is
        // dropped.
        if (adapter == null) {
            return;
        }
        List<Message> messages = new ArrayList<Message>();
        // Without an account the list is emptied and the empty label shows.
        if (account != null) {
            MessageFilter filter = new MessageFilter();
            filter.setFolder(folder);
            SimpleOrderBy order = new SimpleOrderBy();
            order.setColumn("sent_time_stamp");
            // Sorting on sent_time_stamp descending puts the newest message first.
            order.setAscending(false);
            for (Message message : DatabaseManager.getDatabase().getMessageDao().queryList(filter, order, new AccountLabel(account))) {
                if (matches(message)) {
                    messages.add(message);
                }
            }
        }
        adapter.updateItems(messages, folder.getCode());
        updateProgress();
    }

    private boolean matches(Message message) {
        // A null or empty term keeps every message.
        if (searchTerm == null || searchTerm.isEmpty()) {
            return true;
        }
        // Matching is a case-insensitive substring test on the subject or the sender address:
        // "inv" matches the subject "Invoice 42".
        String term = searchTerm.toLowerCase();
        // The row shows the subject, so the search reads the same field.
        return (message.getSubject() != null && message.getSubject().toLowerCase().contains(term))
                || (message.getSenderEmail() != null && message.getSenderEmail().toLowerCase().contains(term));
    }

    void search(String term) {
        // The term is kept, so every later reload, such as one after a sync, applies it too.
        searchTerm = term;
        reloadMessages();
    }

    /** Shows the empty-folder label while the list has no rows. */
    void updateProgress() {
        if (emptyLabel != null) {
            // adapter is built in the same onCreateView as emptyLabel, so it is set whenever
            // emptyLabel is.
            emptyLabel.setVisibility(adapter.getCount() == 0 ? View.VISIBLE : View.GONE);
        }
    }

    void showLoadError(BaseBCEActivity host, Exception exception) {
        String message = host.getString(R.string.cannot_get_mail);
        // The exception's message is appended after a colon only when there is one.
        if (exception != null && exception.getMessage() != null) {
            message = message + ": " + exception.getMessage();
        }
        Toast.makeText(host, message, Toast.LENGTH_LONG).show();
    }

    /** A tapped row is reported to the screen as this list's OK result, carrying the message. */
    @Override
    public void onItemSelected(View v, int position) {
        // Positions outside the adapter's rows are ignored.
        if (position < 0 || position >= adapter.getCount()) {
            return;
        }
        currentPosition.set(position + 1);
        Message message = (Message) adapter.getItem(position);
        // Posted so the lookup runs after the current touch event; the runnable gets the message
        // and this fragment.
        handler.post(new MessageSearchRunnable(this, handler, message, this));
    }

    /** The row's check box toggles the row's check; the first check starts the action mode. */
    @Override
    public void onItemClick(View v, int position) {
        // Flips the row's check, which the modal choice mode turns into starting or updating the
        // action mode.
        listView.setItemChecked(position, !listView.isItemChecked(position));
    }

    /** The server UIDs of the checked messages, as the delete request reads them. */
    public long[] getCheckedItemsUIds() {
        SparseBooleanArray checked = listView.getCheckedItemPositions();
        // Sized by the checked count; only entries whose value is true fill it, so n never passes
        // the end. Each entry is the checked message's getLastSyncTime value, in position order.
        long[] uids = new long[listView.getCheckedItemCount()];
        for (int i = 0, n = 0; i < checked.size(); i++) {
            if (checked.valueAt(i)) uids[n++] = ((Message) adapter.getItem(checked.keyAt(i))).getLastSyncTime();
        }
        return uids;
    }

    public void clearSelection() {
        // Resets the selected id even when the list view is not built yet.
        selectedMessageId.set(-1);
        if (listView != null) {
            listView.clearChoices();
        }
    }

    public void setCurrentPosition(int position) {
        // Stored as given, with none of the +1 that onItemSelected adds.
        currentPosition.set(position);
    }
}

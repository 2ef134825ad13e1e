/*
 * Shows sent messages with their recipients and lets the user lock each recipient or set an
 * expiration on it, either one at a time or for all through a summary row. The mode and a bundle
 * holding recipient ids and the account come in through the fragment arguments. onCreateView
 * queries the database and builds one MessageLockView per message, and onActivityCreated then
 * computes the summary row. A tap goes to the host: a listener call in lock mode, or a date-time
 * request in expiration mode. Before the request, prepareUpdate adds the request type and the
 * affected ids to the bundle; the returned bundle goes through onManageResult, which updates the
 * affected rows, shows a toast and recomputes the summary row.
 */
package com.cisco.bce.fragment;

import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cisco.bce.R;
import com.cisco.bce.applicationController.ApplicationContext;
import com.cisco.bce.host.FragmentResultCallback;
import com.cisco.bce.db.DatabaseManager;
import com.cisco.bce.dbObject.Account;
import com.cisco.bce.dbObject.ManageInfo;
import com.cisco.bce.dbObject.Message;
import com.cisco.bce.dbObject.RecipientDetails;
import com.cisco.bce.dbObject.RecipientDetailsCursor;
import com.cisco.bce.service.RequestStatus;
import com.cisco.bce.utils.FragmentAction;
import com.cisco.bce.widget.MessageLockView;
import com.cisco.bce.widget.PersonHolder;

import java.util.ArrayList;

/**
 * Serves as the click listener for the summary row. Row positions travel as integer view tags, and
 * -1 is reserved for the summary row.
 */
public class ManageActionsFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Argument keys. The mode is stored by its enum name so that onCreate can restore it with
     * valueOf.
     */
    private static final String ARGUMENT_MESSAGE_TYPE = "messageType";
    private static final String ARGUMENT_MESSAGE_DATA = "messageData";

    /**
     * Prefix for the debug and error log messages in populateMessageHolders.
     */
    private String tag;
    /**
     * Set in onCreate from the arguments. It picks the click handling in onClick and the rule
     * refreshAllState uses to summarize the rows.
     */
    private ManageMode mode;
    /**
     * Caller-supplied bundle holding the "recipientIds" long array and the Account parcelable. The
     * order of recipientIds defines the 1-based positions that prepareUpdate resolves.
     */
    private Bundle messageData;
    /**
     * Summary row acting on every recipient. initViews looks it up and refreshAllState rebuilds
     * it.
     */
    private PersonHolder allHolder;

    /**
     * onCreate reads both arguments back without checks, so instances need to be created here.
     */
    public static ManageActionsFragment newInstance(ManageMode lockMode, Bundle messageData) {
        ManageActionsFragment fragment = new ManageActionsFragment();
        Bundle arguments = new Bundle();
        arguments.putString(ARGUMENT_MESSAGE_TYPE, lockMode.name());
        arguments.putBundle(ARGUMENT_MESSAGE_DATA, messageData);
        fragment.setArguments(arguments);
        return fragment;
    }

    /**
     * Queries the recipient rows for the ids in messageData and groups consecutive rows with the
     * same message id into one MessageLockView each. A group's recipients are bound when the next
     * group starts, and once more after the last row.
     */
    private void populateMessageHolders(View parentView) {
        // Retrieve information needed to create the message holders.
        long messageIds[] = messageData.getLongArray("recipientIds");
        Account account = messageData.getParcelable(Account.class.getName());
        // Needs at least one id, because the first element seeds the list; for example, ids {5, 7,
        // 9} become "5, 7, 9" for the query.
        String ids = String.valueOf(messageIds[0]);
        for (int i = 1; i < messageIds.length; i++) {
            ids = ids + ", " + messageIds[i];
        }

        /**
         * Records for the message holders will be produced in the following order:
         * Subject 1, Date 1
         * Person 1
         * Person 2
         * Person 3
         * Person 4
         * Subject 2, Date 2
         * ...
         *
         * While looping through the dataset, we need to build the message holders as new data is encountered.
         */
        Cursor cursor = null;
        try {
            // Grouping compares each row only with the previous one, so it depends on the row
            // order described above; a message id that reappears after a different message starts
            // a second view.
            cursor = DatabaseManager.getDatabase().getServerDao().queryByIds(account.getId(), ids);

            // Initialize tracking variables
            int count = 0, l = 0;
            long previousMessageId = 0;
            MessageLockView messageLockView = null;
            ArrayList<RecipientDetails> items = null;

            ApplicationContext.getAppComponent().debug(tag + "populateMailAttachmentLinks");
            try {
                LinearLayout container = (LinearLayout) parentView.findViewById(R.id.landing_lock_message_holder);
                if (container != null) {
                    container.removeAllViews();
                    // An empty result leaves the container with no children, which refreshAllState
                    // allows for.
                    if (cursor.moveToFirst()) {
                        container.setVisibility(View.VISIBLE);
                        do {
                            // Get information about the current record.
                            RecipientDetails recipientDetails = new RecipientDetailsCursor(cursor).toRecipientDetails();
                            // Null details are skipped: they neither join a group nor change
                            // previousMessageId.
                            if (recipientDetails != null) {
                                if (isNewMessage(previousMessageId, recipientDetails)) {
                                    // Bind current recipients to the previous message holder and create a new item list.
                                    if (items != null) {
                                        // Example: with ids {10, 11, 12} and a first message that
                                        // yields rows 10 and 11, this bind searches from 0 and
                                        // adds 10 and 11; l then becomes 2, so the next message's
                                        // bind starts at 12.
                                        bindRecipients(messageIds, l, items, messageLockView);
                                        l += count;
                                        count = 0;
                                    }
                                    items = new ArrayList<RecipientDetails>();

                                    // Create the message object and associated message holder.
                                    Message message = new Message();
                                    message.setId(recipientDetails.getMessageId());
                                    message.setRfcMessageId(recipientDetails.getSubject());
                                    message.setSentTime(recipientDetails.getSentTime());

                                    // The view receives this fragment, the mode and the 1-based
                                    // cursor position of the group's first row.
                                    messageLockView = new MessageLockView(getActivity(), this, message, mode, cursor.getPosition() + 1);
                                    container.addView(messageLockView);
                                }

                                items.add(recipientDetails);
                                count++;

                                // Update previous message id.
                                previousMessageId = recipientDetails.getMessageId();
                            }
                        } while (cursor.moveToNext());

                        // Bind all remaining records to the last message holder.
                        if (items != null) {
                            bindRecipients(messageIds, l, items, messageLockView);
                        }
                    }
                }
            } catch (Exception e) {
                // A failure while building views is logged, and any views already added stay in
                // place; the outer finally still closes the cursor.
                ApplicationContext.getAppComponent().onMessage(tag + "populateMailAttachmentLinks: " + e.toString());
            }
        } finally {
            if (cursor != null) {
                // Release the cursor.
                cursor.close();
            }
        }
    }

    /**
     * Adds recipients in recipientIds order, not cursor order. For each id from start to the end,
     * it adds the first item with that id, so ids that belong to later groups find no match here
     * and are skipped.
     */
    private void bindRecipients(long messageIds[], int start, ArrayList<RecipientDetails> items, MessageLockView messageLockView) {
        // Add recipients to the associated message holder based on the retrieved recipient IDs.
        for (int i = start; i < messageIds.length; i++) {
            for (RecipientDetails details : items) {
                if (details != null && messageIds[i] == details.getId()) {
                    messageLockView.addRecipient(details);
                    break;
                }
            }
        }
    }

    private boolean isNewMessage(long previousMessageId, RecipientDetails recipientDetails) {
        // Runs before previousMessageId is updated for the current row, so it compares against the
        // previous row's message.
        return recipientDetails.getMessageId() != previousMessageId;
    }

    /**
     * Applies the returned expiration time to every person row under every message, then shows a
     * toast and rebuilds the summary. The first row without a ManageInfo ends the method, which
     * skips the later rows, the toast and refreshAllState.
     */
    private void handleExpireAll(Bundle bundle) {
        // Update all related persons.
        ManageInfo manageInfo = bundle.getParcelable(ManageInfo.class.getName());
        if (null != manageInfo) {
            // Zero means the expiration was cleared.
            long lastUpdated = manageInfo.getLastUpdated();

            LinearLayout container = (LinearLayout) getView().findViewById(R.id.landing_lock_message_holder);
            int itemCount = container.getChildCount();
            for (int i = 0; i < itemCount; i++) {
                // Assumes that each container child is a MessageLockView and each child of its
                // person list is a PersonHolder; otherwise the casts fail.
                MessageLockView item = (MessageLockView) container.getChildAt(i);
                LinearLayout holders = (LinearLayout) item.findViewById(R.id.landing_lock_person_holder);
                int total = holders.getChildCount();
                for (int j = 0; j < total; j++) {
                    PersonHolder holder = (PersonHolder) holders.getChildAt(j);
                    ManageInfo info = holder.getManageInfo();
                    if (info == null) {
                        return;
                    }
                    info.setLastUpdated(manageInfo.getLastUpdated());
                    holder.setModel(info);
                    holder.bindView();
                }
            }

            // Display the appropriate toast.
            if (lastUpdated == 0) {
                // Read before refreshAllState replaces the summary model, so the "unset all" toast
                // appears only if the summary row still carried an expiration before this update.
                ManageInfo tempInfo = allHolder.getManageInfo();
                if (tempInfo == null) {
                    return;
                }
                if (tempInfo.getLastUpdated() != 0) {
                    Toast.makeText(getActivity(), R.string.msg_expiration_unset_all, Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(getActivity(), R.string.msg_expiration_set_all, Toast.LENGTH_LONG).show();
            }
            refreshAllState();
        }
    }

    /**
     * Builds the message rows first and then caches the summary row; refreshAllState needs both.
     */
    private void initViews(View view) {
        populateMessageHolders(view);

        allHolder = (PersonHolder) view.findViewById(R.id.landing_lock_all);
    }

    /**
     * Single-row counterpart of handleExpireAll. The toast depends only on whether the new time is
     * zero.
     */
    private void handleExpire(Bundle bundle) {
        // Update the person information.
        ManageInfo manageInfo = bundle.getParcelable(ManageInfo.class.getName());
        if (null != manageInfo) {
            long lastUpdated = manageInfo.getLastUpdated();

            // Get the associated tag so we can find the view.
            int tag = bundle.getInt("ViewTag");
            // Finds the row by the integer ViewTag carried in the result bundle; the lookup
            // matches only a row whose tag is an equal Integer.
            PersonHolder holder = (PersonHolder) getView().findViewWithTag(tag);
            ManageInfo info = holder.getManageInfo();
            if (info == null) {
                return;
            }
            info.setLastUpdated(manageInfo.getLastUpdated());
            holder.setModel(info);
            holder.bindView();

            if (lastUpdated != 0) {
                Toast.makeText(getActivity(), R.string.msg_expiration_set, Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(getActivity(), R.string.msg_expiration_unset, Toast.LENGTH_LONG).show();
            }
            refreshAllState();
        }
    }

    /**
     * Forwards a lock tap to the host listener together with the row's label text, its ManageInfo
     * and its integer tag. Nothing happens if no listener is registered.
     */
    private void handleLockClick(View view) {
        if (view instanceof PersonHolder) {
            PersonHolder holder = (PersonHolder) view;
            ManageActionListener listener = (ManageActionListener) getComponent(ManageActionListener.class);
            if (listener != null) {
                LinearLayout layout = (LinearLayout) view;
                TextView personTag = (TextView) layout.findViewById(R.id.landing_lock_person);
                String tag = personTag.getText().toString();
                ManageInfo info = holder.getManageInfo();
                int type = (Integer) view.getTag();
                // -1 marks the summary row. Its token holds the "all messages locked" label that
                // refreshAllState put there, so the token is cleared before the info is passed on.
                if (type == -1) {
                    info.setToken("");
                }
                listener.onPersonTagChanged(this, info, tag, type);
            }
        }
    }

    /**
     * Makes the same walk as handleExpireAll but copies the enabled flag and the token into every
     * row. The unlock toast appears only if the summary row was enabled before refreshAllState
     * rebuilds it.
     */
    private void handleLockAll(Bundle bundle) {
        // Update all related persons.
        ManageInfo manageInfo = bundle.getParcelable(ManageInfo.class.getName());
        if (null != manageInfo) {
            LinearLayout container = (LinearLayout) getView().findViewById(R.id.landing_lock_message_holder);
            int itemCount = container.getChildCount();
            for (int i = 0; i < itemCount; i++) {
                MessageLockView item = (MessageLockView) container.getChildAt(i);
                LinearLayout holders = (LinearLayout) item.findViewById(R.id.landing_lock_person_holder);
                int total = holders.getChildCount();
                for (int j = 0; j < total; j++) {
                    PersonHolder holder = (PersonHolder) holders.getChildAt(j);
                    ManageInfo info = holder.getManageInfo();
                    if (info == null) {
                        return;
                    }
                    info.setEnabled(manageInfo.isEnabled());
                    info.setToken(manageInfo.getToken());
                    holder.setModel(info);
                    holder.bindView();
                }
            }

            if (!manageInfo.isEnabled()) {
                ManageInfo tempInfo = allHolder.getManageInfo();
                if (tempInfo == null) {
                    return;
                }
                if (tempInfo.isEnabled()) {
                    Toast.makeText(getActivity(), R.string.msg_unlock_all, Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(getActivity(), R.string.msg_lock_all, Toast.LENGTH_LONG).show();
            }
            refreshAllState();
        }
    }

    /**
     * Asks the host for a date and time. The view's context has to implement
     * FragmentResultCallback. The row's tag is sent as recipientArg and its ManageInfo as a
     * parcelable.
     */
    private void handleExpireClick(View view) {
        if (view instanceof PersonHolder) {
            PersonHolder holder = (PersonHolder) view;
            ManageInfo info = holder.getManageInfo();
            int type = (Integer) view.getTag();

            Bundle bundle = new Bundle();
            bundle.putString("FragmentAction", FragmentAction.REQUEST_DATE_TIME.name());
            bundle.putInt("recipientArg", type);
            bundle.putParcelable(ManageInfo.class.getName(), info);
            ((FragmentResultCallback) view.getContext()).onFragmentResult(this, getTag(), bundle);
        }
    }

    /**
     * Single-row counterpart of handleLockAll: it updates the row found by ViewTag and always
     * shows the lock or unlock toast that matches the new flag.
     */
    private void handleLock(Bundle bundle) {
        // Update the person information.
        ManageInfo manageInfo = bundle.getParcelable(ManageInfo.class.getName());
        if (null != manageInfo) {
            // Get the associated tag so we can find the view.
            int tag = bundle.getInt("ViewTag");
            PersonHolder holder = (PersonHolder) getView().findViewWithTag(tag);
            ManageInfo info = holder.getManageInfo();
            if (info == null) {
                return;
            }
            info.setEnabled(manageInfo.isEnabled());
            info.setToken(manageInfo.getToken());
            holder.setModel(info);
            holder.bindView();

            if (!manageInfo.isEnabled()) {
                Toast.makeText(getActivity(), R.string.msg_unlock, Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(getActivity(), R.string.msg_lock, Toast.LENGTH_LONG).show();
            }
            refreshAllState();
        }
    }

    /**
     * Recomputes the summary row from every person row, then rebinds it with tag -1 and this
     * fragment as its click listener. It calls getView without a check, so the view must already
     * exist.
     */
    public void refreshAllState() {
        // Get messages and persons.
        boolean all = true, none = false;
        LinearLayout container = (LinearLayout) getView().findViewById(R.id.landing_lock_message_holder);
        int messageCount = container.getChildCount();

        // Nested child group of the first message holder.
        ViewGroup parentView = (ViewGroup) container.getChildAt(0);
        if (parentView != null) {
            // Takes child 1 of child 0 of the first message view as its person list, which ties
            // this check to that nesting inside MessageLockView.
            parentView = (ViewGroup) parentView.getChildAt(0);
            parentView = (ViewGroup) parentView.getChildAt(1);
        }

        // Example: one message with one recipient hides the summary, while one message with two
        // recipients, or two messages, leave it alone. Nothing in this method makes the summary
        // visible again.
        if (messageCount < 2 && (parentView == null || parentView.getChildCount() < 2)) {
            // Hide the all holder since there is only one message and one recipient.
            getView().findViewById(R.id.landing_lock_all).setVisibility(View.GONE);
        }

        // Loop through the layout to build and compare the current conditions.
        for (int i = 0; i < messageCount; i++) {
            MessageLockView messageView = (MessageLockView) container.getChildAt(i);
            LinearLayout holders = (LinearLayout) messageView.findViewById(R.id.landing_lock_person_holder);
            int total = holders.getChildCount();

            for (int j = 0; j < total; j++) {
                PersonHolder holder = (PersonHolder) holders.getChildAt(j);
                ManageInfo info = holder.getManageInfo();

                if (mode == ManageMode.EXPIRATION) {
                    if (info.getLastUpdated() != 0) {
                        all = false;
                    } else {
                        none = true;
                    }
                } else {
                    // Content descriptions are refreshed only in lock mode, from the message index
                    // and the person index.
                    holder.updateContentDescription(i, j);

                    if (info.isEnabled()) {
                        all = false;
                    } else {
                        none = true;
                    }
                }
            }
        }

        ManageInfo info = new ManageInfo();
        // Example: rows with times 0 and 5000 give all false and none true, so the summary offers
        // "expire all" with time 0; rows with 5000 and 6000 leave both false, so it offers
        // "unexpire all", stamped with the current time and the all-expired override.
        if (mode == ManageMode.EXPIRATION) {
            if (all) {
                info.setName(getString(R.string.label_expire_person_all));
                info.setLastUpdated(0);
                allHolder.setOverride("");
            } else {
                if (none) {
                    info.setName(getString(R.string.label_expire_person_all));
                    info.setLastUpdated(0);
                    allHolder.setOverride("");
                } else {
                    info.setName(getString(R.string.label_unexpire_person_all));
                    info.setLastUpdated(System.currentTimeMillis());
                    allHolder.setOverride(getString(R.string.label_all_messages_expired));
                }
            }
        } else {
            if (all) {
                info.setName(getString(R.string.label_lock_person_all));
                info.setEnabled(false);
                info.setToken("");
            } else {
                if (none) {
                    info.setName(getString(R.string.label_lock_person_all));
                    info.setEnabled(false);
                    info.setToken("");
                } else {
                    info.setName(getString(R.string.label_unlock_person_all));
                    info.setEnabled(true);
                    // This token is the text that handleLockClick clears when the summary row is
                    // tapped.
                    info.setToken(getString(R.string.label_all_messages_locked));
                }
            }
            allHolder.setOverride("");
        }

        allHolder.setModel(info);
        allHolder.setType(mode);
        // handleLockClick and prepareUpdate recognize and find the summary row by this tag.
        allHolder.setTag(-1);
        allHolder.setOnClickListener(this);
        allHolder.bindView();
    }

    /**
     * Entry point for a finished request. manageType, written by prepareUpdate, must name a
     * RequestStatus constant, or valueOf throws. Other statuses are ignored, and a bundle without
     * the key does nothing.
     */
    public void onManageResult(Bundle bundle) {
        if (bundle.containsKey("manageType")) {
            RequestStatus status = RequestStatus.valueOf(bundle.getString("manageType"));
            switch (status) {
                case LOCK:
                    // Handle the single lock request.
                    handleLock(bundle);
                    break;
                case LOCK_ALL:
                    // Handle the lock all request.
                    handleLockAll(bundle);
                    break;
                case EXPIRE:
                    // Handle the single expire request.
                    handleExpire(bundle);
                    break;
                case EXPIRE_ALL:
                    // Handle the expire all request.
                    handleExpireAll(bundle);
                    break;
            }
        }
    }

    public void showProgress() {
        // Does nothing if the view is gone or has no progress bar; hideProgress follows the same
        // rule.
        View view = getView();
        if (view != null) {
            View progressBar = view.findViewById(R.id.progressThin);
            if (progressBar != null) {
                progressBar.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Adds manageType and updatedIds to the outgoing bundle before the request. A ViewTag of 0
     * means every recipient and sends all of recipientIds. Any other tag n is a 1-based position:
     * for example, tag 3 sends recipientIds[2]. The mode parameter shadows the field.
     */
    public void prepareUpdate(ManageMode mode, Bundle data) {
        String[] updatedIds = new String[1];
        switch (mode) {
            case EXPIRATION:
                // Update data fields.
                int tag = data.getInt("ViewTag");
                if (tag == 0) {
                    // Expire all messages for all recipients.
                    PersonHolder holder = (PersonHolder) getView().findViewWithTag(-1);
                    ManageInfo info = holder.getManageInfo();
                    info.setLastUpdated(data.getLong("ResponseMillis"));
                    data.putParcelable(ManageInfo.class.getName(), info);

                    long messageIds[] = messageData.getLongArray("recipientIds");
                    updatedIds = new String[messageIds.length];
                    for (int i = 0; i < messageIds.length; i++) {
                        updatedIds[i] = String.valueOf(messageIds[i]);
                    }

                    data.putString("manageType", RequestStatus.EXPIRE_ALL.toString());
                } else {
                    // Expire a single message for a single recipient.
                    PersonHolder holder = (PersonHolder) getView().findViewWithTag(tag);
                    ManageInfo info = holder.getManageInfo();
                    info.setLastUpdated(data.getLong("ResponseMillis"));
                    data.putParcelable(ManageInfo.class.getName(), info);

                    //tag = 1 = first recipient in the list.
                    long messageIds[] = messageData.getLongArray("recipientIds");
                    updatedIds[0] = String.valueOf(messageIds[tag - 1]);

                    data.putString("manageType", RequestStatus.EXPIRE.toString());
                }
                break;
            case LOCK:
                // Get view tag.
                tag = data.getInt("ViewTag");
                if (tag == 0) {
                    // Lock all messages for all recipients.
                    long other[] = messageData.getLongArray("recipientIds");
                    updatedIds = new String[other.length];
                    for (int i = 0; i < other.length; i++) {
                        updatedIds[i] = String.valueOf(other[i]);
                    }
                    data.putString("manageType", RequestStatus.LOCK_ALL.toString());
                } else {
                    // Lock a single message for a single recipient.
                    //tag = 1 = first recipient in list.
                    long messageIds[] = messageData.getLongArray("recipientIds");
                    updatedIds[0] = String.valueOf(messageIds[tag - 1]);
                    data.putString("manageType", RequestStatus.LOCK.toString());
                }
                break;
        }

        data.putStringArray("updatedIds", updatedIds);
    }

    public void hideProgress() {
        View view = getView();
        if (view != null) {
            View progressBar = view.findViewById(R.id.progressThin);
            if (progressBar != null) {
                progressBar.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Runs after onCreateView has built the rows, so the summary is computed from them.
        refreshAllState();
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onClick(View v) {
        // One handler serves all rows; the mode alone decides whether a tap asks for a date-time
        // or for a lock change.
        switch (mode) {
            case EXPIRATION:
                // Handle expire click.
                handleExpireClick(v);
                break;
            case LOCK:
                // Handle lock click.
                handleLockClick(v);
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Reset the stored start times.
        ApplicationContext.setLastStartTime(0);
        ApplicationContext.setFirstStartTime(0);

        // Both values must be restored before onCreateView, which reads messageData, and before
        // onClick, which reads mode.
        mode = ManageMode.valueOf(getArguments().getString(ARGUMENT_MESSAGE_TYPE));
        messageData = getArguments().getBundle(ARGUMENT_MESSAGE_DATA);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching, because the fragment manager adds the returned root itself.
        View root = inflater.inflate(R.layout.manage_actions_fragment_layout, container, false);
        initViews(root);
        return root;
    }
}

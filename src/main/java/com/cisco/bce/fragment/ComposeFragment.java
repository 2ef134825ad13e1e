/*
 * Runs the compose screen. onCreate picks a MenuHandler from the FragmentType argument and fills a
 * TaskRegistry that maps clicks, keyboard "next" actions, picked contacts and the file-picker
 * result to tasks, so each listener only looks up and runs a task. onCreateView wires the views
 * held by ComposeViewHolder to those listeners, and onViewCreated either lets the menu handler
 * fill a fresh screen or rebuilds recipient bubbles after a restore. The sending account is the
 * encryption spinner's row, a secure account id resolved through the database. validateAndSend
 * either reports a FragmentAction failure to the host or closes compose through LandscapeCompose.
 */
package com.cisco.bce.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.MultiAutoCompleteTextView;
import android.widget.TextView;

import com.cisco.bce.R;
import com.cisco.bce.applicationController.ApplicationContext;
import com.cisco.bce.applicationController.task.BaseTask;
import com.cisco.bce.applicationController.task.TaskRegistry;
import com.cisco.bce.db.DatabaseManager;
import com.cisco.bce.db.DatabaseProvider;
import com.cisco.bce.dbObject.Account;
import com.cisco.bce.dbObject.SecureAccount;
import com.cisco.bce.fragment.action.MenuHandler;
import com.cisco.bce.fragment.view.ComposeViewHolder;
import com.cisco.bce.host.FragmentResultCallback;
import com.cisco.bce.host.PreferencesProvider;
import com.cisco.bce.model.AndroidEnvelopeCover;
import com.cisco.bce.model.Attachment;
import com.cisco.bce.model.SingleRecipient;
import com.cisco.bce.resources.StringResources;
import com.cisco.bce.ui.ActivityHost;
import com.cisco.bce.ui.FileManagerActivity;
import com.cisco.bce.ui.FileManagerMode;
import com.cisco.bce.ui.LandscapeCompose;
import com.cisco.bce.ui.fragments.requests.ComposeFragmentChangeAccountRequest;
import com.cisco.bce.utils.FragmentAction;
import com.cisco.bce.widget.AttachmentHolder;
import com.cisco.bce.widget.BubblesMultiAutoCompleteTextView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The compose screen: recipients, subject, body, attachments and the sending account. A send is
 * checked here and then handed to the LandscapeCompose host.
 */
public class ComposeFragment extends Fragment implements TextView.OnEditorActionListener,
        AdapterView.OnItemSelectedListener {

    /**
     * Request code passed to startActivityForResult by openFilePicker and matched again, with
     * RESULT_OK, in the registry.
     */
    private static final int PICK_FILE = 2;

    /** Off while the file picker is open, so a second tap does not open another one. */
    private static boolean attachmentsEnabled = true;

    /**
     * Set in onCreateView, so every method that touches a field or the spinner needs the view to
     * exist first.
     */
    ComposeViewHolder views;
    /**
     * Keys used here: a view id for clicks, ("next", field id) for keyboard actions, ("recipient",
     * add button id) for picked contacts, and (request code, result code) for activity results.
     */
    TaskRegistry actionRegistry = new TaskRegistry();
    /**
     * One comma tokenizer shared by the three recipient fields, which is why appendRecipient ends
     * each address with a comma.
     */
    MultiAutoCompleteTextView.Tokenizer tokenizer = new MultiAutoCompleteTextView.CommaTokenizer();

    private final Handler handler = new Handler();
    private MenuHandler menuHandler;
    /**
     * Saved in onSaveInstanceState and read back in onCreate; it sets the cc/bcc wrappers'
     * visibility, the menu title and whether "next" from To lands in Cc.
     */
    private boolean carbonCopyShown;
    /**
     * Parallel to the spinner rows: row i is the account with secure id accountChoices[i].
     * selectedAccount is the last row handled, -1 until setAccountChoices runs.
     */
    private String[] accountChoices = new String[0];
    private int selectedAccount = -1;

    /**
     * The arguments are required: onCreate reads them without a null check.
     */
    public static ComposeFragment newInstance(Bundle args) {
        ComposeFragment fragment = new ComposeFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Static, so the flag is shared by every instance of this fragment, not kept per screen.
     */
    public static void setAttachmentsEnabled(boolean enabled) {
        attachmentsEnabled = enabled;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // A missing FragmentType falls back to NEW; the type builds the MenuHandler that decides
        // how the screen is first filled and how cc/bcc are toggled.
        FragmentType type = (FragmentType) getArguments().getSerializable(FragmentType.class.getName());
        menuHandler = (type != null ? type : FragmentType.NEW).createFragment();
        if (savedInstanceState != null) {
            carbonCopyShown = savedInstanceState.getBoolean("carbonCopyShown");
        }
        // clicks, keyed by the clicked view
        actionRegistry.putTask(R.id.landing_add_to, new PickContactRunnable(this));
        actionRegistry.putTask(R.id.landing_add_cc, new LandscapeStateTask(this));
        actionRegistry.putTask(R.id.landing_add_bcc, new LandscapeStateRefreshTask(this));
        actionRegistry.putTask(R.id.landing_add_attach, new LandscapeOverlayTask(this));
        actionRegistry.putTask(R.id.sendWrapper, new SendDefaultRunnable(this));
        actionRegistry.putTask(R.id.discardWrapper, new ComposeUpdateTask(this));
        // "next" on the keyboard, keyed by the field it was pressed in
        actionRegistry.putTask("next", R.id.landing_to, new FocusCcRunnable(this));
        actionRegistry.putTask("next", R.id.landing_cc, new FocusBccRunnable(this));
        actionRegistry.putTask("next", R.id.landing_bcc, new FocusSubjectRunnable(this));
        actionRegistry.putTask("next", R.id.landing_subject, new FocusMessageRunnable(this));
        // a picked contact, keyed by the add button that opened the picker; the task id is the field
        actionRegistry.putTask("recipient", R.id.landing_add_to, new ComposeArgsTask(this, R.id.landing_to));
        actionRegistry.putTask("recipient", R.id.landing_add_cc, new ReplyRunnable(this, R.id.landing_cc));
        actionRegistry.putTask("recipient", R.id.landing_add_bcc, new ForwardRunnable(this, R.id.landing_bcc));
        // Keyed on the result code too, so a cancelled pick finds no task and adds nothing.
        actionRegistry.putTask(PICK_FILE, Activity.RESULT_OK, new ComposeHandleTask(this));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Not attached here; the framework adds the returned root to the container.
        View root = inflater.inflate(R.layout.fragm_compose, container, false);
        views = new ComposeViewHolder(root);
        ToolbarClickListener clicks = new ToolbarClickListener(this, handler);
        // All six buttons share one listener, which gets this fragment and the handler.
        for (View view : new View[] { views.getAddToButton(), views.getAddCcButton(), views.getAddBccButton(),
                views.getAddAttachButton(), views.getSendWrapper(), views.getDiscardWrapper() }) {
            view.setOnClickListener(clicks);
        }
        for (BubblesMultiAutoCompleteTextView field : new BubblesMultiAutoCompleteTextView[] {
                views.getToField(), views.getCcField(), views.getBccField() }) {
            field.setTokenizer(tokenizer);
            // The host activity must implement this ActivityHost type, or the cast throws.
            field.setSuggestionsProvider(new RecipientAutoCompleteListener(this,
                    (com.cisco.bce.ui.host.ActivityHost) getActivity()));
            field.setOnEditorActionListener(this);
        }
        views.getSubjectField().setOnEditorActionListener(this);
        views.getEncryptionSpinner().setOnItemSelectedListener(this);
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // the cover lists the ids of the accounts that may send; reply and forward set their own
        List<SingleRecipient> senders = AndroidEnvelopeCover.fromBundle(getArguments()).getAttachments();
        if (senders != null) {
            // Each entry's toString is taken as a secure account id, in list order, which becomes
            // the spinner's row order.
            String[] ids = new String[senders.size()];
            for (int i = 0; i < ids.length; i++) {
                ids[i] = senders.get(i).toString();
            }
            setAccountChoices(ids);
        }
        if (savedInstanceState == null) {
            // Only a fresh screen is filled by the menu handler; a restored one keeps the
            // framework's restored text.
            menuHandler.onViewCreated(this, getArguments());
        } else {
            // restored text has lost its bubbles; rebuild them
            views.getToField().post(new RefreshToFieldRunnable(this));
            views.getCcField().post(new RefreshCcFieldRunnable(this));
            views.getBccField().post(new RefreshBccFieldRunnable(this));
            // If the flag is off, the wrappers keep whatever visibility the layout gives them.
            if (carbonCopyShown) {
                views.getCcWrapper().setVisibility(View.VISIBLE);
                views.getBccWrapper().setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The key must match the one onCreate reads back.
        outState.putBoolean("carbonCopyShown", carbonCopyShown);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.compose_menu, menu);
        // The title says "remove" while cc/bcc show and "add" while they are hidden.
        menu.findItem(R.id.landing_add_cc_bcc).setTitle(carbonCopyShown ? R.string.label_remove_cc_bcc : R.string.label_add_cc_bcc);
        menuHandler.onCreateOptionsMenu(this, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the cc/bcc item is handled here; every other item goes to the superclass.
        if (item.getItemId() != R.id.landing_add_cc_bcc) {
            return super.onOptionsItemSelected(item);
        }
        // This method does not flip carbonCopyShown itself; the handler gets the fragment and the
        // item to do so.
        if (carbonCopyShown) {
            menuHandler.onHideCcBcc(this, item);
        } else {
            menuHandler.onShowCcBcc(this, item);
        }
        return true;
    }

    @Override
    public boolean onEditorAction(TextView view, int actionId, android.view.KeyEvent event) {
        // The task is chosen only by the field's id; actionId is not checked, so any editor action
        // in a registered field runs it.
        BaseTask task = actionRegistry.getTask("next", view.getId());
        if (task == null) {
            return false;
        }
        // Runs the task with an empty bundle; returning true marks the action as handled.
        task.setArguments(new Bundle()).run();
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Re-enabled on every result, cancelled ones included, so the picker can be opened again.
        setAttachmentsEnabled(true);
        BaseTask task = actionRegistry.getTask(requestCode, resultCode);
        // A result without extras is dropped even when a task matches.
        if (task != null && data != null && data.getExtras() != null) {
            task.setArguments(data.getExtras()).run();
        }
    }

    /**
     * A changed sending account shows that account's message settings.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Choosing the row already handled does nothing. setAccountChoices stores the default row
        // before calling setSelection, so if the default is row 2 a later callback for row 2
        // returns here and sends no request.
        if (position == selectedAccount) {
            return;
        }
        selectedAccount = position;
        ComposeFragmentChangeAccountRequest request = new ComposeFragmentChangeAccountRequest();
        request.setAccount(getSelectedAccount());
        request.setExtras(getArguments());
        Activity activity = getActivity();
        // The host activity must implement all three interfaces for these casts.
        request.invoke((ActivityHost) activity, (PreferencesProvider) activity, (StringResources) activity);
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    public ComposeViewHolder getViews() {
        return views;
    }

    public boolean isCarbonCopyShown() {
        return carbonCopyShown;
    }

    public void setCarbonCopyShown(boolean shown) {
        carbonCopyShown = shown;
    }

    /**
     * Offers the accounts (secure account ids) the message may be sent from; the default account
     * is selected, as in the message settings the host shows first.
     */
    public void setAccountChoices(String[] ids) {
        accountChoices = ids;
        // The default account id is read from the shared preferences named after
        // ApplicationContext, with "1" when the key is absent.
        String defaultId = getActivity().getSharedPreferences(ApplicationContext.class.getName(), 0)
                .getString(getString(R.string.prefkey_default_account), "1");
        String[] names = new String[ids.length];
        // Starts at row 0, so if no id equals the default the first row is selected; with repeated
        // ids the last match wins. With ids {"3","7"} and default "7", row 1 is selected.
        selectedAccount = 0;
        for (int i = 0; i < ids.length; i++) {
            // Each row costs two database lookups through findAccount to get its label.
            names[i] = findAccount(ids[i]).getLabel();
            if (ids[i].equals(defaultId)) {
                selectedAccount = i;
            }
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, names);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        views.getEncryptionSpinner().setAdapter(adapter);
        views.getEncryptionSpinner().setSelection(selectedAccount);
    }

    public Account getSelectedAccount() {
        int position = views.getEncryptionSpinner().getSelectedItemPosition();
        // A position of -1, meaning nothing is selected, falls back to the first id.
        return findAccount(accountChoices[Math.max(position, 0)]);
    }

    private static Account findAccount(String secureAccountId) {
        DatabaseProvider database = DatabaseManager.getDatabase();
        // The id must parse as a long or parseLong throws; the secure account is fetched through
        // the contact DAO, then its account through the account DAO.
        SecureAccount secureAccount = database.getContactDao().findById(Long.parseLong(secureAccountId));
        Account account = database.getAccountDao().findById(secureAccount.getAccountId());
        // The returned account's user name and config path are overwritten with the secure
        // account's server and config path.
        account.setUserName(secureAccount.getServer());
        account.setConfigPath(secureAccount.getConfigPath());
        return account;
    }

    /**
     * The recipients a field holds: its bubbles, those folded into its "more" label, and typed
     * text not yet turned into a bubble.
     */
    public List<SingleRecipient> getNonRemovableRecipients(BubblesMultiAutoCompleteTextView field) {
        List<SingleRecipient> recipients = new ArrayList<SingleRecipient>();
        Editable text = field.getText();
        // A char copy of the text, so span ranges can be blanked without touching the field
        // itself.
        char[] typed = text.toString().toCharArray();
        for (ImageSpan span : text.getSpans(0, text.length(), ImageSpan.class)) {
            List models = new ArrayList();
            // A BubbleSpan gives its own model; any other ImageSpan is taken as the "more" label
            // and stands for all hidden bubbles, so two such spans would add the hidden ones
            // twice.
            if (span instanceof com.cisco.bce.widget.bubble.BubbleSpan) {
                models.add(((com.cisco.bce.widget.bubble.BubbleSpan) span).getModel());
            } else if (field.getHiddenBubbles() != null) {
                models.addAll(field.getHiddenBubbles());
            }
            for (Object model : models) {
                // Every model must be a BubbleModel, or this cast throws.
                BubblesMultiAutoCompleteTextView.BubbleModel bubble = (BubblesMultiAutoCompleteTextView.BubbleModel) model;
                recipients.add(new SingleRecipient(bubble.getName(), bubble.getAddress()));
            }
            for (int i = text.getSpanStart(span); i < text.getSpanEnd(span); i++) {
                typed[i] = ',';
            }
        }
        for (String address : new String(typed).split("[,;]")) {
            // Blank pieces from runs of separators are skipped; kept pieces are trimmed and get no
            // name.
            if (!TextUtils.isEmpty(address.trim())) {
                recipients.add(new SingleRecipient(null, address.trim()));
            }
        }
        return recipients;
    }

    public CharSequence getAddressesAsText(List<SingleRecipient> recipients) {
        // Each recipient's toString, joined with ", ".
        return TextUtils.join(", ", recipients);
    }

    /**
     * Recipients whose address is not one of the given ones (compared without case).
     */
    public List<SingleRecipient> excludeRecipients(List<SingleRecipient> recipients, String[] excluded) {
        List<SingleRecipient> kept = new ArrayList<SingleRecipient>();
        for (SingleRecipient recipient : recipients) {
            boolean found = false;
            for (String address : excluded) {
                found |= address != null && recipient.getAddress() != null
                        && recipient.getAddress().toString().trim().equalsIgnoreCase(address.trim());
            }
            if (!found) {
                kept.add(recipient);
            }
        }
        return kept;
    }

    void appendRecipient(int fieldId, String address) {
        // Null or empty addresses are skipped; the trailing comma closes the token for the comma
        // tokenizer.
        if (!TextUtils.isEmpty(address)) {
            ((TextView) views.findView(fieldId)).append(address + ",");
        }
    }

    /**
     * A contact picked for the field whose add button opened the picker.
     */
    public void onRecipientResult(Bundle bundle) {
        // "viewId" holds the add button that opened the picker, which picks the task and so the
        // field.
        BaseTask task = actionRegistry.getTask("recipient", bundle.getInt("viewId"));
        if (task != null) {
            // Copies "toRecipients" into "extra" in the caller's own bundle before the task reads
            // it.
            bundle.putString("extra", bundle.getString("toRecipients"));
            task.setArguments(bundle).run();
        }
    }

    public void openFilePicker() {
        // A second call while a pick is pending returns here.
        if (!attachmentsEnabled) {
            return;
        }
        // Cleared before starting the picker and set again in onActivityResult.
        setAttachmentsEnabled(false);
        Intent intent = new Intent(getActivity(), FileManagerActivity.class);
        intent.putExtra(FileManagerMode.class.getName(), FileManagerMode.PICK);
        startActivityForResult(intent, PICK_FILE);
    }

    void onFilePicked(Bundle result) {
        // A result without "file_path" adds nothing.
        String path = result.getString("file_path");
        if (path == null) {
            return;
        }
        File file = new File(path);
        Attachment attachment = new Attachment();
        attachment.setName(file.getName());
        attachment.setUri(Uri.fromFile(file).toString());
        // The name, URI and size come from the picked path; File.length gives 0 for a file that
        // does not exist.
        attachment.setSize(file.length());
        addAttachmentIfAllowed(attachment);
    }

    /**
     * Inline parts of a forwarded body are not offered as attachments.
     */
    public void addAttachmentIfAllowed(Attachment attachment) {
        if (attachment.isInline()) {
            return;
        }
        AttachmentHolder holder = new AttachmentHolder(getActivity(), attachment.getName(), attachment.getSize(), 5,
                Uri.parse(attachment.getUri()));
        // The tag carries the Attachment, and sendMessage reads it back from every child, so each
        // child of the attachments layout needs one.
        holder.setTag(attachment);
        holder.setOnViewClickListener(new AttachmentClickListener(this, handler, attachment));
        holder.setOnDeleteClickListener(new AttachmentRemoveListener(this, handler));
        views.getAttachmentsLayout().addView(holder);
        // Shown as soon as it holds a child; onComposeReset hides it again.
        views.getAttachmentsLayout().setVisibility(View.VISIBLE);
    }

    /**
     * Empties every text field and attachment view; the account choice and cc/bcc visibility stay
     * as they are.
     */
    void onComposeReset(Bundle args) {
        views.getToField().setText("");
        views.getCcField().setText("");
        views.getBccField().setText("");
        views.getSubjectField().setText("");
        views.getMessageField().setText("");
        views.getAttachmentsLayout().removeAllViews();
        views.getAttachmentsLayout().setVisibility(View.GONE);
    }

    public void focusToField() {
        views.getToField().requestFocus();
    }

    void focusCcField(Bundle args) {
        // With cc/bcc hidden, "next" from To goes straight to the subject.
        if (carbonCopyShown) {
            views.getCcField().requestFocus();
        } else {
            focusSubjectField(args);
        }
    }

    void focusBccField(Bundle args) {
        views.getBccField().requestFocus();
    }

    void focusSubjectField(Bundle args) {
        views.getSubjectField().requestFocus();
    }

    void focusMessageField(Bundle args) {
        views.getMessageField().requestFocus();
    }

    /**
     * A default send is never scheduled.
     */
    void sendMessageDefault(boolean saveAsDraft) {
        sendMessage(saveAsDraft, false);
    }

    public void sendMessage(boolean saveAsDraft, boolean isScheduled) {
        ArrayList<Attachment> attachments = new ArrayList<Attachment>();
        // Attachments follow the layout's child order, which is the order they were added.
        for (int i = 0; i < views.getAttachmentsLayout().getChildCount(); i++) {
            attachments.add((Attachment) views.getAttachmentsLayout().getChildAt(i).getTag());
        }
        // The message id is read from the cover built from this fragment's arguments.
        AndroidEnvelopeCover original = AndroidEnvelopeCover.fromBundle(getArguments());
        // Posted to the handler rather than run now, so the send runs after the current event
        // finishes.
        handler.post(new SendMessageRunnable(this, getSelectedAccount(), attachments, null,
                original.getMessageId(), saveAsDraft, isScheduled));
    }

    /**
     * Refuses a send without recipients or with an address that is not valid, and asks about an
     * empty subject; otherwise the host goes on with the send.
     */
    void validateAndSend(Bundle bundle, boolean saveAsDraft, boolean isScheduled) {
        // Stays true only if all three fields hold no recipient at all.
        boolean none = true;
        for (BubblesMultiAutoCompleteTextView field : new BubblesMultiAutoCompleteTextView[] {
                views.getToField(), views.getCcField(), views.getBccField() }) {
            for (SingleRecipient recipient : getNonRemovableRecipients(field)) {
                none = false;
                // The first invalid recipient ends the check, so later recipients and fields are
                // not looked at; its text goes into the bundle under SingleRecipient's class name.
                if (!recipient.isValid()) {
                    field.post(new InvalidRecipientErrorRunnable(this, field));
                    bundle.putString(SingleRecipient.class.getName(), recipient.toString());
                    report(FragmentAction.FAILED_RECIPIENT_VALIDATION, bundle);
                    return;
                }
            }
        }
        // No recipients gives the same failure action as an invalid one, but without the recipient
        // entry.
        if (none) {
            report(FragmentAction.FAILED_RECIPIENT_VALIDATION, bundle);
        } else if (TextUtils.isEmpty(views.getSubjectField().getText().toString().trim())) {
            report(FragmentAction.FAILED_SUBJECT_VALIDATION, bundle);
        } else {
            ((LandscapeCompose) getActivity()).closeCompose(bundle);
        }
    }

    private void report(FragmentAction action, Bundle bundle) {
        // The action goes into the same bundle, which the host activity, required to be a
        // FragmentResultCallback, receives with this fragment's tag.
        FragmentAction.putInBundle(action, bundle);
        ((FragmentResultCallback) getActivity()).onFragmentResult(this, getTag(), bundle);
    }
}

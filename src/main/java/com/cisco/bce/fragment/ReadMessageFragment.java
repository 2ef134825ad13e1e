/*
 * Shows one stored message and handles the actions on it. onCreateView builds a ComposeModel from
 * the fragment arguments and a MessageView around the inflated layout; populateViews then fills
 * the labels, attachment rows and action buttons. Button clicks go through ActionClickListener3,
 * which looks up the view id in actionRegistry, and the file manager's save result comes back
 * through onActivityResult and the same registry. Delete, remove, overwrite and close outcomes are
 * written into a Bundle and passed to the host activity's FragmentResultCallback. The header's
 * expanded flag and the scroll offset survive recreation through the saved instance state.
 */
package com.cisco.bce.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Toast;

import com.cisco.bce.R;
import com.cisco.bce.applicationController.ActivityHost;
import com.cisco.bce.applicationController.ApplicationContext;
import com.cisco.bce.applicationController.BaseBCEActivity;
import com.cisco.bce.applicationController.ContentStorage;
import com.cisco.bce.applicationController.ControllerType;
import com.cisco.bce.applicationController.task.BaseTask;
import com.cisco.bce.applicationController.task.TaskRegistry;
import com.cisco.bce.asyncRequests.BaseRequest;
import com.cisco.bce.asyncRequests.VerifyConfigAsyncRequest;
import com.cisco.bce.db.DatabaseManager;
import com.cisco.bce.dbObject.Account;
import com.cisco.bce.dbObject.Folder;
import com.cisco.bce.fragment.model.ComposeModel;
import com.cisco.bce.host.FragmentResultCallback;
import com.cisco.bce.model.AndroidEnvelopeCover;
import com.cisco.bce.model.Attachment;
import com.cisco.bce.model.Auth;
import com.cisco.bce.model.SingleRecipient;
import com.cisco.bce.receivers.BundleListener;
import com.cisco.bce.ui.FileManagerActivity;
import com.cisco.bce.ui.FileManagerMode;
import com.cisco.bce.ui.LandscapeCompose;
import com.cisco.bce.ui.touch.ClickDelayListener;
import com.cisco.bce.utils.DateUtils;
import com.cisco.bce.utils.DeviceInfo;
import com.cisco.bce.utils.FragmentAction;
import com.cisco.bce.widget.AttachmentHolder;
import com.norsarix.util.FileUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang.exception.ExceptionUtils;

/**
 * Its arguments are read by ComposeModel, compose and toggleExpanded, and the delete, remove and
 * overwrite paths write their FragmentAction into them.
 */
public class ReadMessageFragment extends Fragment {
    /**
     * Built from the arguments in onCreateView and null until then, so methods that read it need
     * the view to exist first.
     */
    private ComposeModel model;
    /**
     * True while the header shows every recipient list; toggleExpanded flips it after redrawing,
     * and onSaveInstanceState stores it as isExpanded.
     */
    private boolean expanded = false;
    /*package*/ com.cisco.bce.fragment.view.MessageView viewHolder;
    /**
     * Set in onPause so that onResume can tell a return to this screen from the first resume.
     */
    private boolean paused = false;
    /**
     * Maps view ids, and pairs of request code and result code, to tasks; it is package-visible so
     * ActionClickListener3 can read it.
     */
    TaskRegistry actionRegistry = new TaskRegistry();
    /**
     * Runs the header toggle, the header refill and the overwrite prompt on a later turn of the
     * looper of the thread that created the fragment.
     */
    private Handler handler = new Handler();
    /**
     * One listener is shared by all action buttons; it tells them apart only by the clicked view's
     * id.
     */
    private ClickDelayListener actionClickListener = new ActionClickListener3(this, handler);
    private View.OnClickListener clickListener = new ToggleExpandClickListener(this);

    /**
     * The vertical scroll offset restored from saved state, or 0 without one;
     * ScrollRestoreRunnable applies it once the body page has loaded.
     */
    int scrollPosition;

    /**
     * The bundle becomes the single source for the model, envelope and auth used later.
     */
    public static ReadMessageFragment newInstance(final Bundle data) {
        ReadMessageFragment fragment = new ReadMessageFragment();
        fragment.setArguments(data);

        return fragment;
    }

    public ReadMessageFragment() {
        // Field initializers have already run at this point, so actionRegistry exists; registering
        // here makes the tasks ready before any click or activity result arrives.
        registerActions();
    }

    private void addAttachmentView(Attachment attachment) {
        try {
            AttachmentHolder attachmentHolder = new AttachmentHolder(getActivity(), attachment.getName(),
                    attachment.getSize(), 3);
            // Save goes through the host activity's saveAttachment, while view opens a temporary
            // copy in an outside app.
            attachmentHolder.setOnSaveClickListener(new OpenAttachmentClickListener(this, attachment));
            attachmentHolder.setOnViewClickListener(new ViewAttachmentClickListener(this, attachment));
            viewHolder.getAttachmentsLayout().addView(attachmentHolder);
        } catch (Exception e) {
            // Failures are logged, not thrown, so one bad attachment does not stop populateViews
            // from adding the rest.
            ApplicationContext.getAppComponent()
                    .onMessage(new StringBuilder()
                    .append("handleSelectedAttachment: ")
                    .append(e.toString())
                    .toString());
        }
    }

    private void registerActions() {
        // Keyed by request code 1 and result code -1 (Activity.RESULT_OK), matching
        // startActivityForResult in saveAttachment; onActivityResult looks it up with both codes.
        actionRegistry.putTask(Integer.valueOf(1), Integer.valueOf(-1), new SaveAttachmentAction(this));
        // Landscape buttons and wrapper views are registered separately. populateViews sets the
        // listener on each button and on its parent view, and a click runs whatever task is
        // registered for the id of the view that received it.
        actionRegistry.putTask(Integer.valueOf(R.id.landscape_reply), new ReplyButtonAction(this));
        actionRegistry.putTask(Integer.valueOf(R.id.replyWrapper), new ReplyWrapperAction(this));
        actionRegistry.putTask(Integer.valueOf(R.id.landscape_reply_all), new ReplyAllButtonAction(this));
        actionRegistry.putTask(Integer.valueOf(R.id.replyAllWrapper), new ReplyAllWrapperAction(this));
        actionRegistry.putTask(Integer.valueOf(R.id.landscape_forward), new ForwardButtonAction(this));
        actionRegistry.putTask(Integer.valueOf(R.id.forwardWrapper), new ForwardNavigationTask(this));
        actionRegistry.putTask(Integer.valueOf(R.id.landscape_remove), new ReloadTask2(this));
        actionRegistry.putTask(Integer.valueOf(R.id.removeWrapper), new DeleteAction(this));
    }

    private void populateViews() {
        viewHolder.bind();
        // The collapse buttons are wired only when there is more than one recipient; with one or
        // none, toggleExpanded is never reached from them.
        if (model.getRecipientCount() > 1) {
            viewHolder.getCollapseToButton().setOnClickListener(clickListener);
            viewHolder.getCollapseCcButton().setOnClickListener(clickListener);
            viewHolder.getCollapseBccButton().setOnClickListener(clickListener);
        }
        String subject = model.getSubject();
        // A null, empty or blank subject (for example "  ", which trims to empty) shows the
        // no-subject label.
        if (subject != null && !TextUtils.isEmpty(subject.trim())) {
            viewHolder.getSubjectLabel().setText(subject);
        } else {
            viewHolder.getSubjectLabel().setText(R.string.label_no_subject);
        }
        viewHolder.getDateLabel().setText(DateUtils.formatDateShort(model.getEnvelopeId()));
        // When the body is empty, none of the attachment rows, action listeners or read-only
        // settings below are applied.
        if (!model.isBodyEmpty()) {
            // Attachment rows appear only when the model reports pinned, and inline attachments
            // get no row.
            if (model.isPinned()) {
                viewHolder.getAttachmentsLayout().setVisibility(View.VISIBLE);
                ArrayList arraylist = model.getAttachments();
                for (int i = 0; i < arraylist.size(); i++) {
                    if (!((Attachment) arraylist.get(i)).isInline()) {
                        addAttachmentView((Attachment) arraylist.get(i));
                    }
                }

            }

            // Reply is offered only for encrypted, non-draft messages. Otherwise it is hidden: the
            // whole parent when there is no subject layout, and just the button when there is one.
            if (model.isEncrypted() && !model.isDraft()) {
                viewHolder.getReplyView().setOnClickListener(actionClickListener);
                ((View) viewHolder.getReplyView().getParent()).setOnClickListener(actionClickListener);
            } else if (viewHolder.getSubjectLayout() == null) {
                ((View) viewHolder.getReplyView().getParent()).setVisibility(View.GONE);
            } else {
                viewHolder.getReplyView().setVisibility(View.GONE);
            }

            // Reply-all follows the same pattern, keyed on isSigned; forward below is keyed on
            // isNotarized.
            if (model.isSigned() && !model.isDraft()) {
                viewHolder.getReplyAllView().setOnClickListener(actionClickListener);
                ((View) viewHolder.getReplyAllView().getParent()).setOnClickListener(actionClickListener);
            } else if (viewHolder.getSubjectLayout() == null) {
                ((View) viewHolder.getReplyAllView().getParent()).setVisibility(View.GONE);
            } else {
                viewHolder.getReplyAllView().setVisibility(View.GONE);
            }

            if (model.isNotarized() && !model.isDraft()) {
                viewHolder.getForwardView().setOnClickListener(actionClickListener);
                ((View) viewHolder.getForwardView().getParent()).setOnClickListener(actionClickListener);
            } else if (viewHolder.getSubjectLayout() == null) {
                ((View) viewHolder.getForwardView().getParent()).setVisibility(View.GONE);
            } else {
                viewHolder.getForwardView().setVisibility(View.GONE);
            }

            // Remove is wired whenever the body is not empty, with no flag or draft check.
            viewHolder.getRemoveView().setOnClickListener(actionClickListener);
            ((View) viewHolder.getRemoveView().getParent()).setOnClickListener(actionClickListener);

            // Null key listeners keep the recipient fields showing their text while blocking
            // keyboard editing.
            viewHolder.getToText().setKeyListener(null);
            viewHolder.getCcText().setKeyListener(null);
            viewHolder.getBccText().setKeyListener(null);
        }
    }

    /*package*/ final void toggleExpanded() {
        // Recipient counts come from the envelope in the arguments on each call, not from the
        // model.
        AndroidEnvelopeCover cover = AndroidEnvelopeCover.fromBundle(getArguments());

        // Collapsing keeps only the first non-empty list, in To, Cc, Bcc order, visible, and shows
        // its first address plus " ...". For example, no To and two Cc recipients leaves only the
        // Cc row. With all three lists empty, every row is hidden.
        if (expanded) {
            if (cover.getToRecipients().size() > 0) {
                viewHolder.getCollapseToButton().setCompoundDrawablesWithIntrinsicBounds(0, 0,
                        R.drawable.my_navigation_expand, 0);
                viewHolder.getCollapseToButton().setText(viewHolder.ccSummary);

                viewHolder.getToText().setText(viewHolder.addresses[0] + " ...");

                viewHolder.getToWrapper().setVisibility(View.VISIBLE);
                viewHolder.getCcWrapper().setVisibility(View.GONE);
                viewHolder.getBccWrapper().setVisibility(View.GONE);
            } else if (cover.getCcRecipients().size() > 0) {
                viewHolder.getCollapseCcButton().setCompoundDrawablesWithIntrinsicBounds(0, 0,
                        R.drawable.my_navigation_expand, 0);
                viewHolder.getCollapseCcButton().setText(viewHolder.ccSummary);

                viewHolder.getCcText().setText(viewHolder.addresses[0] + " ...");

                viewHolder.getToWrapper().setVisibility(View.GONE);
                viewHolder.getCcWrapper().setVisibility(View.VISIBLE);
                viewHolder.getBccWrapper().setVisibility(View.GONE);
            } else if (cover.getBccRecipients().size() > 0) {
                viewHolder.getCollapseBccButton().setCompoundDrawablesWithIntrinsicBounds(0, 0,
                        R.drawable.my_navigation_expand, 0);
                viewHolder.getCollapseBccButton().setText(viewHolder.ccSummary);

                viewHolder.getBccText().setText(viewHolder.addresses[0] + " ...");

                viewHolder.getToWrapper().setVisibility(View.GONE);
                viewHolder.getCcWrapper().setVisibility(View.GONE);
                viewHolder.getBccWrapper().setVisibility(View.VISIBLE);
            } else {
                viewHolder.getToWrapper().setVisibility(View.GONE);
                viewHolder.getCcWrapper().setVisibility(View.GONE);
                viewHolder.getBccWrapper().setVisibility(View.GONE);
            }
        } else {
            // Expanding gives every button the collapse icon and empty text, and shows each row
            // only if its list is non-empty.
            viewHolder.getCollapseToButton().setCompoundDrawablesWithIntrinsicBounds(0, 0,
                    R.drawable.my_navigation_collapse, 0);
            viewHolder.getCollapseToButton().setText("");
            viewHolder.getCollapseCcButton().setCompoundDrawablesWithIntrinsicBounds(0, 0,
                    R.drawable.my_navigation_collapse, 0);
            viewHolder.getCollapseCcButton().setText("");
            viewHolder.getCollapseBccButton().setCompoundDrawablesWithIntrinsicBounds(0, 0,
                    R.drawable.my_navigation_collapse, 0);
            viewHolder.getCollapseBccButton().setText("");

            if (cover.getToRecipients().size() > 0) {
                viewHolder.getToWrapper().setVisibility(View.VISIBLE);
            } else {
                viewHolder.getToWrapper().setVisibility(View.GONE);
            }
            if (cover.getCcRecipients().size() > 0) {
                viewHolder.getCcWrapper().setVisibility(View.VISIBLE);
            } else {
                viewHolder.getCcWrapper().setVisibility(View.GONE);
            }
            if (cover.getBccRecipients().size() > 0) {
                viewHolder.getBccWrapper().setVisibility(View.VISIBLE);
            } else {
                viewHolder.getBccWrapper().setVisibility(View.GONE);
            }
            // The full recipient text is filled in on a later handler turn by
            // UpdateHeaderRunnable, replacing the shortened text set while collapsed.
            handler.post(new UpdateHeaderRunnable(this, cover));
        }

        // The flag is flipped last, so the branch above is chosen by the state before the toggle.
        this.expanded = !this.expanded;
    }

    /**
     * Writes the chosen delete action into the fragment's own arguments bundle and passes that
     * bundle to the host, which carries out the delete.
     */
    public void deleteMessage() {
        Bundle extras = getArguments();

        // A positive message uid selects the WITH_SYNC actions, which also need the account's
        // settings row and a network connection; a uid of 0 or below picks the plain DELETE
        // actions.
        if (model.getMessageUid() > 0) {
            long accountId = model.getAccount().getId();

            if (DatabaseManager.getDatabase().getSettingDao().findByAccountId(accountId) != null) {
                // Without a connection, a warning dialog is shown and the method returns before
                // reaching the host.
                if (!DeviceInfo.isNetworkConnected()) {
                    ((BaseBCEActivity) getActivity()).showMessageDialog(ScreenId.VALIDATION_FAILED,
                            R.drawable.icon_warning, R.string.cannot_delete_message,
                            getString(R.string.msg_no_connection), R.string.reply_ok, 0, new Bundle());
                    return;
                }

                // Only the sync actions carry folderId.
                extras.putLong("folderId", model.getFolder().getCode());

                // Messages in SENT get the WARN variant in both paths.
                if (model.getFolder() == Folder.SENT) {
                    extras.putString("FragmentAction",
                            FragmentAction.DELETE_WARN_WITH_SYNC.name());
                } else {
                    extras.putString("FragmentAction",
                            FragmentAction.DELETE_WITH_SYNC.name());
                }
            }
        } else {
            if (model.getFolder() == Folder.SENT) {
                extras.putString("FragmentAction",
                        FragmentAction.DELETE_WARN.name());
            } else {
                extras.putString("FragmentAction",
                        FragmentAction.DELETE.name());
            }
        }

        ((FragmentResultCallback) getActivity()).onFragmentResult(this,
                getTag(), extras);
    }

    /**
     * Opens compose for reply, reply-all or forward, using a copy of the envelope. Its sender list
     * holds the id of the secure account found by username and thread topic, which is assumed to
     * exist.
     */
    public void compose(FragmentType composeType) {
        Bundle args = getArguments();
        Auth auth = args.getParcelable(Auth.class.getName());

        AndroidEnvelopeCover cover = new AndroidEnvelopeCover((AndroidEnvelopeCover) args.getParcelable(AndroidEnvelopeCover.class.getName()));
        String username = auth.getUsername();
        SingleRecipient localId;
        String localIdOwner = cover.getThreadTopic();
        Account originalAcc = DatabaseManager.getDatabase().getAccountDao().findWithCredentials(username, localIdOwner);
        // The account id, as a string, becomes the single entry in the list set on the envelope
        // below.
        localId = new SingleRecipient(null, String.valueOf(originalAcc.getId()));

        cover.setAttachments(new ArrayList<SingleRecipient>(Arrays.asList(new SingleRecipient[]{ localId })));

        Activity activity = getActivity();

        // A detached fragment has no activity, and then nothing is launched.
        if (activity != null) {
            // Bundle's copy constructor leaves the fragment's own arguments without the compose
            // type and envelope added below.
            Bundle extras = new Bundle(args);
            extras.putSerializable(FragmentType.class.getName(), composeType);
            extras.putParcelable(AndroidEnvelopeCover.class.getName(), cover);

            Intent intent = new Intent(getActivity(), LandscapeCompose.class);
            intent.putExtras(extras);

            // ActivityHost activities launch the intent themselves; any other activity starts it
            // directly.
            if (activity instanceof ActivityHost) {
                ((ActivityHost) activity).launchIntent(intent);
            } else {
                activity.startActivity(intent);
            }
        }
    }

    /**
     * Asks the file manager to save into the external storage root under the attachment's name.
     * Request code 1 routes its OK result to SaveAttachmentAction through onActivityResult.
     */
    public void saveAttachment(Attachment attachment) {
        Intent i = new Intent(getActivity(), FileManagerActivity.class);
        i.putExtra("targetDir", Environment.getExternalStorageDirectory().getAbsolutePath());
        i.putExtra("targetFile", attachment.getName());
        i.putExtra("dataUri", attachment.getUri());
        i.putExtra(FileManagerMode.class.getName(), FileManagerMode.SAVE);
        startActivityForResult(i, 1);
        // The toast appears as soon as the picker is launched, before the user has chosen
        // anything.
        Toast.makeText(getActivity(), R.string.msg_attachment_will_be_saved_unencrypted,
                Toast.LENGTH_SHORT).show();
    }

    public void setHeaderExpanded(boolean expanded) {
        viewHolder.setProgressVisible(expanded);
    }

    /**
     * Deletes the shown message row directly, then tells the host to close the message.
     */
    public void removeMessage() {
        String[] selectionArgs = { String.valueOf(model.getMessageId()) };
        ContentStorage storage = (ContentStorage) ApplicationContext.getStorage(ControllerType.STORAGE);
        // The selection targets the account's own table: account id 7 gives "messages_7._id = ?",
        // with the message id as the bound argument.
        String selection = "messages_" + model.getAccount().getId() + "._id = ?";
        DatabaseManager.getDatabase().getMessageDao().deleteMessages(storage, model.getAccount(), selection, selectionArgs, true);
        Toast.makeText(getActivity(), R.string.msg_message_removed, Toast.LENGTH_SHORT).show();
        Bundle data = getArguments();
        data.putString("FragmentAction", FragmentAction.CLOSE_MESSAGE.name());
        ((FragmentResultCallback) getActivity()).onFragmentResult(this, getTag(), data);
    }

    /**
     * Marks the bundle as an overwrite request and leaves both the decision and the write to the
     * host.
     */
    public void confirmOverwrite(Bundle extras) {
        extras.putString("FragmentAction", FragmentAction.OVERWRITE.name());
        ((FragmentResultCallback) getActivity()).onFragmentResult(this, getTag(), extras);
    }

    /**
     * Joins targetDir and targetFile and returns the file only if its canonical path lies inside
     * the directory. For example, dir /sdcard with name ../x resolves to /x, which is outside
     * /sdcard/, so the result is null. An error while canonicalizing also gives null.
     */
    private static File resolveTargetFile(Bundle data) {
        File dir = new File(data.getString("targetDir"));
        File target = new File(dir, data.getString("targetFile"));
        try {
            String dirPath = dir.getCanonicalPath();
            // The trailing separator keeps a sibling such as /sdcard2/x from matching the prefix
            // /sdcard.
            if (!dirPath.endsWith(File.separator)) {
                dirPath = dirPath + File.separator;
            }
            if (target.getCanonicalPath().startsWith(dirPath)) {
                return target;
            }
        } catch (IOException e) { }
        return null;
    }

    /**
     * Copies the stored attachment to the resolved target, then tries to remove the source from
     * storage in every case: after a copy, when a null target skipped the copy, or when the copy
     * failed.
     */
    public void writeAttachment(Bundle data) {
        File destFile = resolveTargetFile(data);
        String srcFileUri = data.getString("dataUri");
        Uri srcUri = Uri.parse(srcFileUri);
        ContentStorage storage = (ContentStorage) ApplicationContext.getStorage(ControllerType.STORAGE);

        try {
            if (destFile != null) {
                FileUtils.copyFile(storage.getFile(srcUri), destFile);
                // The saved toast appears only after the copy returns without an IOException.
                Toast.makeText(getActivity(), R.string.msg_attachment_saved, Toast.LENGTH_SHORT).show();
            }
        } catch (IOException ioe) {
            // copy failed silently; the temporary file is still removed below
        } finally {
            try {
                storage.deleteFile(srcUri);
            } catch (FileNotFoundException e) { }
        }
    }

    /**
     * An existing target is not written here; the overwrite prompt is posted to the handler
     * instead. A null target goes to writeAttachment, which copies nothing but still removes the
     * source.
     */
    public void saveAttachmentIfAbsent(Bundle extras) {
        File f = resolveTargetFile(extras);

        if (f != null && f.exists()) {
            handler.post(new OverwriteRunnable(this, extras));
        } else {
            writeAttachment(extras);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The flag is stored inverted because the posted toggle flips it back while redrawing. For
        // example, a saved isExpanded of true sets false here, and the toggle then draws the
        // expanded header and sets true.
        if (savedInstanceState != null) {
            expanded = !savedInstanceState.getBoolean("isExpanded");
            scrollPosition = savedInstanceState.getInt("scrollPos");
            handler.post(new ToggleExpandRunnable(this));
        }
        // The client scrolls to scrollPosition after the body loads, which is 0 on a fresh start.
        WebView wv = viewHolder.getBodyWebView();
        if (wv != null) {
            wv.setWebViewClient(new ScrollRestoringWebViewClient(this));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both codes must match, so only request 1 with RESULT_OK finds SaveAttachmentAction, and
        // a null result intent runs no task.
        BaseTask task = actionRegistry.getTask(requestCode, resultCode);
        if (task != null) {
            if (data != null) {
                // setArguments returns the task, so the result extras are attached before run is
                // chained on.
                task.setArguments(data.getExtras()).run();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle extras) {
        View root = inflater.inflate(R.layout.landing_read_message, container, false);
        // The model must exist before MessageView and populateViews, which both read it.
        model = new ComposeModel(getArguments());
        viewHolder = new com.cisco.bce.fragment.view.MessageView(root, model);
        populateViews();
        return root;
    }
 
    @Override
    public void onPause() {
        super.onPause();
        paused = true;
    }
 
    @Override
    public void onResume() {
        super.onResume();

        // Only a resume that follows a pause forwards pending launch extras; the first resume
        // after creation skips this block.
        if (paused) {
            // Acts only when the launch extras hold a VerifyConfigAsyncRequest under the
            // BaseRequest key; a missing entry is null and fails the instanceof check.
            if (ApplicationContext.getLaunchExtras() != null
                    && ((BaseRequest) ApplicationContext.getLaunchExtras()
                        .getParcelable(BaseRequest.class.getName())) instanceof VerifyConfigAsyncRequest) {
                List<BundleListener> listeners = ((BaseBCEActivity) getActivity()).getEncryptionListeners();
                if (listeners != null) {
                    try {
                        for (BundleListener listener : listeners) {
                            if (listener != null) {
                                listener.deliver(ApplicationContext.getLaunchExtras());
                            }
                        }
                    } catch (Exception e) {
                        // An exception stops delivery to the remaining listeners and is logged
                        // with its full stack trace.
                        ApplicationContext.getAppComponent().onMessage(LoginFragment.class.getName() +
                                ".onReceiveDecrtptResponce: " + ExceptionUtils.getFullStackTrace(e));
                    }
                    // The extras are cleared only when a listener list exists, so they are not
                    // delivered again on a later resume.
                    ApplicationContext.setLaunchExtras(null);
                }
            }

            paused = false;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Read back in onActivityCreated; scrollPos falls back to 0 when the view or the scroll
        // view is missing.
        outState.putBoolean("isExpanded", expanded);
        View v = getView();
        if (v != null) {
            View sv = v.findViewById(R.id.scrollView1);
            if (sv != null) {
                outState.putInt("scrollPos", sv.getScrollY());
            } else {
                outState.putInt("scrollPos", 0);
            }
        } else {
            outState.putInt("scrollPos", 0);
        }
        super.onSaveInstanceState(outState);
    }
}

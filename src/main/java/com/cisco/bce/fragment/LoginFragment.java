/*
 * Drives the login screen shown before a protected message is opened. It reads the envelope cover,
 * Request and Auth from the fragment arguments and derives a SuggestionKind from the folder,
 * priority and flag. It then runs the task registered for that kind. Submitting writes the entered
 * username and password into the same arguments bundle, hands the bundle to the host activity
 * through FragmentResultCallback, and starts progress timers. Service status callbacks then adjust
 * the form. The fields recipientSelected, expanded and requestStartMillis are shared by most
 * methods and survive recreation through onSaveInstanceState and onActivityCreated.
 */
package com.cisco.bce.fragment;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.cisco.bce.R;
import com.cisco.bce.applicationController.ApplicationContext;
import com.cisco.bce.applicationController.BaseBCEActivity;
import com.cisco.bce.applicationController.ContentStorage;
import com.cisco.bce.applicationController.ControllerType;
import com.cisco.bce.applicationController.task.BaseTask;
import com.cisco.bce.applicationController.task.TaskRegistry;
import com.cisco.bce.asyncRequests.BaseRequest;
import com.cisco.bce.asyncRequests.DecryptAsyncRequest;
import com.cisco.bce.callback.ServiceCallback;
import com.cisco.bce.dbObject.Folder;
import com.cisco.bce.dbObject.Priority;
import com.cisco.bce.fragment.view.LoginViewHolder;
import com.cisco.bce.host.FragmentResultCallback;
import com.cisco.bce.model.AndroidEnvelopeCover;
import com.cisco.bce.model.Auth;
import com.cisco.bce.model.Request;
import com.cisco.bce.model.SingleRecipient;
import com.cisco.bce.preference.AccountPreferenceHandler;
import com.cisco.bce.receivers.BundleListener;
import com.cisco.bce.service.ExtrasBundle;
import com.cisco.bce.service.RequestStatus;
import com.cisco.bce.ui.touch.ClickDelayListener;
import com.cisco.bce.uri.UriBuilder;
import com.cisco.bce.utils.DateUtils;
import com.cisco.bce.utils.FragmentAction;
import com.cisco.bce.widget.MyAutoCompleteText;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

import org.apache.commons.lang.exception.ExceptionUtils;

/**
 * Serves as its own global layout listener (registered in applyArguments), as the editor action
 * listener for the login and password fields, and as the ServiceCallback that receives request
 * status from the service layer.
 */
public class LoginFragment extends Fragment implements ViewTreeObserver.OnGlobalLayoutListener,
        TextView.OnEditorActionListener, ServiceCallback {
    /**
     * Wall-clock time in milliseconds when the pending request started, or 0 when nothing is
     * pending. It is saved with the instance state so the 20-second and 300-second timers can be
     * rescheduled with their remaining time after recreation.
     */
    long requestStartMillis;
    /**
     * Set in onPause so that onResume can tell a return to the screen apart from the first start;
     * onResume resets it once the return has been handled.
     */
    private boolean paused = false;
    /**
     * True while the sender label shows the full recipient summary instead of the first recipient.
     * Only toggleRecipientsExpanded flips it, and onActivityCreated restores it from the saved
     * state.
     */
    private boolean expanded = false;
    /**
     * True once the recipient to log in as is known. It decides whether submit reports OK or
     * NEW_USER, whether the password layout is shown, and whether enableRecipientEditing may
     * unlock the login field again.
     */
    private boolean recipientSelected;

    /**
     * contains the full list of recipients as a string
     */
    private String recipientSummary;
    /**
     * the label for the number of extra recipients
     */
    private String extraRecipientCount;
    /**
     * The request sort key split on commas; element 0 is the recipient shown in the collapsed
     * label. It stays null until bindRecipientSummary runs, so toggleRecipientsExpanded depends on
     * that method having run first.
     */
    private String recipients[];

    /**
     * posted 20 seconds after a request starts
     */
    private Runnable passwordTimeoutTask = new ShowProgressRunnable(
            this);

    /**
     * runs when the long running request times out, or right away on resume
     */
    Runnable longTimeoutTask = new CancelRunnable(this);

    /**
     * Maps three kinds of keys to tasks: a view id alone for clicks, a view id plus an IME action
     * id for editor actions, and a SuggestionKind for the initial screen setup.
     */
    TaskRegistry actions = new TaskRegistry();

    /**
     * Every delayed runnable in this class goes through this handler, so the timers and deferred
     * UI work run in order on the handler's looper.
     */
    Handler handler = new Handler();

    /**
     * One listener is shared by the forgot-password, new-user and submit buttons and by the login
     * field. It receives the handler, presumably to delay its handling of repeated clicks.
     */
    private ClickDelayListener dropdownListener = new SuggestionClickHandler(
            this, handler);

    private View.OnClickListener expandClickListener = new SuggestionClickListener(
            this);

    private View.OnFocusChangeListener focusChangeListener = new SuggestionFocusListener(
            this);

    /**
     * Holds the inflated views and stays null until onCreateView runs. Every method that touches
     * the UI therefore requires the view to have been created.
     */
    LoginViewHolder views;

    /**
     * The arguments bundle must carry the envelope cover, a Request parcelable and optionally an
     * Auth parcelable. Nearly every method reads these back through getArguments().
     */
    public static LoginFragment newInstance(Bundle args) {
        LoginFragment f = new LoginFragment();
        f.setArguments(args);
        return f;
    }

    /**
     * Registering in the constructor works because the field initializers, including actions, run
     * before the constructor body. The tasks are therefore bound to this instance before any
     * lifecycle callback can look them up.
     */
    public LoginFragment() {
        registerActions();
    }

    /**
     * Maps the folder, priority and offline flag to one of eight kinds; the offline flag is the
     * cover's flagged state. For example, INBOX with HIGH and a flagged cover gives OFFLINE, and
     * SENT with MEDIUM and an unflagged cover gives SENT_MEDIUM.
     */
    private SuggestionKind resolveMessageType(Priority priority,
                                              Folder folder, boolean offline) {
        SuggestionKind kind = null;
        if (folder == Folder.INBOX && priority == Priority.LOW
                && offline == false) {
            kind = SuggestionKind.INBOX_LOW;
        } else if (folder == Folder.INBOX && priority == Priority.MEDIUM
                && offline == false) {
            kind = SuggestionKind.INBOX_MEDIUM;
        } else if (folder == Folder.INBOX && priority == Priority.HIGH
                && offline == false) {
            kind = SuggestionKind.INBOX_HIGH;
        } else if (folder == Folder.SENT && priority == Priority.LOW
                && offline == false) {
            kind = SuggestionKind.SENT_LOW;
        } else if (folder == Folder.SENT && priority == Priority.MEDIUM
                && offline == false) {
            kind = SuggestionKind.SENT_MEDIUM;
        } else if (folder == Folder.SENT && priority == Priority.HIGH
                && offline == false) {
            kind = SuggestionKind.SENT_HIGH;
        } else if (folder == Folder.INBOX && priority == Priority.HIGH
                && offline) {
            kind = SuggestionKind.OFFLINE;
        } else if (folder == Folder.INBOX && priority == Priority.LOW
                && offline) {
            kind = SuggestionKind.NO_AUTH;
        } else {
            // Any other combination, such as a flagged cover with MEDIUM priority or a flagged
            // SENT message, finishes the activity, shows a toast and returns null.
            getActivity().finish();
            Toast.makeText(getActivity(),
                    R.string.msg_unknown_message_type,
                    Toast.LENGTH_SHORT).show();
        }
        return kind;
    }

    /**
     * updates the auth bundle with the auth information obtained from the login
     * fields
     */
    private void fillAuth(Bundle args) {
        // Starts from the Auth already in the bundle, so any fields not set below keep their
        // incoming values.
        Auth auth = Auth.fromBundle(args);
        // The username is taken from the field only while the field is editable. When setup has
        // locked the field, the username already in the bundle is kept, trimmed and lowercased
        // with Locale.US.
        if (views.getLoginField().isEnabled()) {
            auth.setUsername(views.getLoginField().getText().toString().trim()
                    .toLowerCase(Locale.US));
        }
        // LOW priority messages need no password, so whatever is typed is replaced by an empty
        // string.
        if (this.getSecurityLevel(args) != Priority.LOW) {
            auth.setPassword(views.getPasswordField().getText().toString()
                    .trim());
        } else {
            auth.setPassword("");
        }
        // Writes the Auth back under the same class-name key it was read from, so the caller sees
        // the update in the shared arguments bundle.
        args.putParcelable(Auth.class.getName(), auth);
    }


    /**
     * get the security level specified in the args
     *
     * @return an enum value representing security level
     */
    private Priority getSecurityLevel(Bundle args) {
        AndroidEnvelopeCover cover = AndroidEnvelopeCover.fromBundle(args);
        // The cover stores priority as an int value, which is converted here to the Priority enum.
        return Priority.fromValue(cover.getPriority());
    }

    /**
     * register the user actions that we will take or that may occur
     */
    private void registerActions() {
        // register click actions
        actions.putTask(R.id.loginField, new ApplyTask(this));
        actions.putTask(R.id.forgotPasswordButton, new FilterTask(this));
        actions.putTask(R.id.newUserButton, new OpenTask(this));
        actions.putTask(R.id.landing_btnSubmit, new CloseTask(this));
        actions.putTask(R.id.landscape_collapse, new ReloadTask(this));
        // register login (username) field actions
        actions.putTask(R.id.loginField, EditorInfo.IME_ACTION_NEXT,
                new LoadTask(this));
        // The login field has both NEXT and DONE tasks because the low-security setups switch its
        // IME option to DONE, while the other setups leave it on the default.
        actions.putTask(R.id.loginField, EditorInfo.IME_ACTION_DONE,
                new RefreshTask(this));
        // register password field actions
        actions.putTask(R.id.passwordField, EditorInfo.IME_ACTION_DONE,
                new RetryTask(this));
        // register message type actions
        actions.putTask(SuggestionKind.INBOX_LOW, new HideTask(this));
        actions.putTask(SuggestionKind.INBOX_MEDIUM, new ShowTask(this));
        actions.putTask(SuggestionKind.INBOX_HIGH, new ClearTask(this));
        actions.putTask(SuggestionKind.SENT_LOW, new DismissTask(this));
        actions.putTask(SuggestionKind.SENT_MEDIUM, new ResetTask(this));
        actions.putTask(SuggestionKind.SENT_HIGH, new SelectTask(this));
        actions.putTask(SuggestionKind.OFFLINE, new SearchTask(this));
        actions.putTask(SuggestionKind.NO_AUTH, new UpdateTask(this));
    }

    /*
     * sets up the UI so the user experience reflects the file security
     * attributes
     */
    private void applyArguments() {
        // Runs from onActivityCreated after onCreateView has created the view holder, because the
        // setup tasks write to the views.
        Bundle args = getArguments();
        AndroidEnvelopeCover cover = AndroidEnvelopeCover.fromBundle(args);
        Request request = (Request) args.getParcelable(Request.class.getName());
        // The cover's flagged state is passed in as the offline argument of resolveMessageType.
        SuggestionKind kind = resolveMessageType(
                Priority.fromValue(cover.getPriority()), request.getFolder(),
                cover.isFlagged());
        // When resolveMessageType returned null and finished the activity, no task is expected to
        // match and nothing runs.
        BaseTask action = actions.getTask(kind);
        if (action != null) {
            action.run();
        }
        // The global layout listener is registered after the setup task so that onGlobalLayout
        // only starts reacting once the form is configured.
        views.addGlobalLayoutListener(this);
    }

    /**
     * Handles click on New User button
     */
    public void openNewUserScreen() {
        // Mutates the fragment's own arguments in place before passing them to the host. The
        // recipient text is lowercased with the default locale here, but with Locale.US in
        // fillAuth.
        Bundle args = getArguments();
        FragmentAction.putInBundle(FragmentAction.NEW_USER, args);
        args.putString("selectedRecipient", views.getLoginField()
                .getText().toString().trim().toLowerCase());
        // The host activity must implement FragmentResultCallback; otherwise this cast throws
        // ClassCastException.
        FragmentResultCallback callback = (FragmentResultCallback) getActivity();
        callback.onFragmentResult(LoginFragment.this, getTag(), args);
    }

    @Override
    public void onServiceReady(RequestStatus status) {
        // A bad password clears both the typed and the stored password and stops the progress
        // indicator. A blocked recipient reveals the forgot-password button. A registration-status
        // check switches the form into password entry. Any other status is ignored.
        if (status == RequestStatus.BAD_PASSWORD) {
            clearPassword();
            setLoading(false);
        }else if(status == RequestStatus.RECIPIENT_BLOCKED){
            views.getForgotPasswordButton().setVisibility(View.VISIBLE);
        }else if(status==RequestStatus.CHECK_REGISTRATION_STATUS){
            this.onRegistrationStatus();
        }
    }

    /**
     * Loads (if exists) stored password for specified recipient
     *
     * @param recipient - recipient's name
     */
    public void loadStoredPassword(String recipient) {
        // Used when the recipient changes, so it looks up a stored password for the newly chosen
        // recipient. Only MEDIUM priority covers consult storage.
        Bundle args = getArguments();

        AndroidEnvelopeCover cover = AndroidEnvelopeCover.fromBundle(args);
        // The field is cleared first so that a password loaded for a previously chosen recipient
        // never stays in place for a new one.
        views.getPasswordField().setText("");

        if (Priority.fromValue(cover.getPriority()) == Priority.MEDIUM) {
            ContentStorage storage = (ContentStorage) ApplicationContext.getStorage(ControllerType.STORAGE);
            try {

                // The storage key joins the recipient and the cover's thread topic with an
                // underscore; for example, recipient "user" and topic "host" give "user_host".
                byte[] pass = (byte[]) storage.getObject(UriBuilder.passwordUri(recipient + "_" + cover.getThreadTopic()));
                // The bytes are decoded with the platform default charset. An empty result leaves
                // the field blank and the remember checkbox unchanged.
                String password = new String(pass);

                if (password.length() > 0) {
                    views.getPasswordField().setText(password);
                    views.getRememberPasswordCheckBox().setChecked(true);
                }
            } catch (IOException e) {
                // A failed lookup is only logged, and the password field stays empty.
                ApplicationContext.getAppComponent().warn(LoginFragment.class.getName() + ".initForInboxMediumSecurity: Password is empty");
            }
        }
    }


    /**
     * Shows or hides the progress indicator and records the request start time.
     */
    public void setLoading(boolean value) {
        views.setProgressVisible(value);
        if (value) {
            requestStartMillis = System.currentTimeMillis();
            // After 20000 ms passwordTimeoutTask runs, unless the activity is recreated and
            // onActivityCreated reschedules it with the remaining time.
            handler.postDelayed(passwordTimeoutTask, 20000L);
        } else {
            // Zero marks no pending request. onActivityCreated checks for this value after
            // recreation to decide whether to restart the timers.
            requestStartMillis = 0;
            views.getLongDurationLabel().setVisibility(View.GONE);
        }
    }

    /**
     * Handles click on Submit button
     */
    public void onSubmit() {
        // if recipient field is empty, report validation failure
        if (TextUtils.isEmpty(views.getLoginField().getText().toString().trim()
                .toLowerCase())) {
            // mark the recipient field as invalid
            views.getLoginField().setError("");
            Toast.makeText(getActivity(), R.string.msg_validation_failed,
                    Toast.LENGTH_SHORT).show();
        } else {
            // Only reached when the trimmed recipient text is non-empty. The password is trimmed,
            // so a password made only of spaces counts as empty.
            String pass = views.getPasswordField().getText().toString()
                    .trim();
            // The empty-password check applies only while the password layout is visible.
            // Low-security and not-yet-selected recipient screens hide it, so they submit without
            // a password.
            if (views.getPasswordLayout().getVisibility() == View.VISIBLE
                    && TextUtils.isEmpty(pass)) {
                // An empty password submission clears the stored password for the current login
                // and thread topic before the error icon is shown.
                savePassword();
                // show error if password is empty
                views.getPasswordField()
                        .setCompoundDrawablesWithIntrinsicBounds(0, 0,
                                R.drawable.icon_error, 0);
                Toast.makeText(getActivity(), R.string.msg_validation_failed,
                        Toast.LENGTH_SHORT).show();
            } else {
                // The same arguments bundle is modified in place and then handed to the host, so
                // its Auth and action entries persist for later use.
                Bundle args = getArguments();
                /*
                 * hide the soft input manager (keyboard) before handing off
                 * the request
                 */
                InputMethodManager inputManager = (InputMethodManager) getActivity()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                try {
                    inputManager.hideSoftInputFromWindow(getActivity()
                            .getCurrentFocus().getWindowToken(), 2/*
                             * InputMethodManager.
															 * HIDE_NOT_ALWAYS
															 */);
                } catch (NullPointerException e) {
                    /*
                     * don't worry if there is no focused view, this isn't
                     * fatal, just lets us control keyboard visibility
                     */
                }
                // fillAuth must run before the action is chosen so that the bundle handed over
                // always carries the current username and password.
                this.fillAuth(args);
                // With a known recipient the host receives OK. Otherwise it receives NEW_USER
                // along with the typed recipient, as openNewUserScreen also sends.
                if (this.recipientSelected) {
                    args.putString("FragmentAction",
                            FragmentAction.OK.name());
                } else {
                    FragmentAction.putInBundle(FragmentAction.NEW_USER, args);
                    args.putString("selectedRecipient", views
                            .getLoginField().getText().toString().trim()
                            .toLowerCase());
                }
                FragmentResultCallback callback = (FragmentResultCallback) getActivity();
                callback.onFragmentResult(LoginFragment.this, getTag(), args);
                // Progress starts only after the hand-off, so requestStartMillis marks the moment
                // the request left this screen.
                setLoading(true);
            }
        }
    }

    /**
     * Filtering with an empty string makes the adapter show every entry. The drop-down opens only
     * while the field has focus and the fragment is resumed, to avoid showing it over a
     * backgrounded screen.
     */
    public void showRecipientDropdown(Bundle args) {
        MyAutoCompleteText recipientField = views.getLoginField();
        if (recipientField.hasFocus() && this.isResumed()) {
            recipientField.performFiltering("", 0);
            recipientField.showDropDown();
        }
    }


    public void setFormEnabled(boolean value) {
        // Only toggles visibility of the long-duration label through the view holder; no input
        // fields are enabled or disabled here.
        views.setLongDurationVisible(value);
    }


    public void focusPassword(Bundle args) {
        views.getPasswordField().requestFocus();
    }

    /**
     * handles (allows) editing of recipient
     *
     * @return true if editing recipient field was allowed
     */
    public boolean enableRecipientEditing() {
        // Unlocking is allowed only for an already selected recipient, non-LOW priority, an
        // unflagged cover, a non-SENT folder and a non-empty recipient list on the cover. In every
        // other case nothing changes and false is returned.
        Bundle args = getArguments();

        AndroidEnvelopeCover cover = AndroidEnvelopeCover.fromBundle(args);
        Request request = (Request) args.getParcelable(Request.class.getName());
        boolean allowed = false;
        if (recipientSelected
                && cover.getPriority() != Priority.LOW.getValue()
                && !cover.isFlagged()
                && request.getFolder() != Folder.SENT
                && (cover.getAttachments() != null && !cover.getAttachments()
                .isEmpty())) {
            // Clears the selection, reopens the login field and hides all password controls, so
            // the user goes back to choosing a recipient.
            this.recipientSelected = false;
            views.getLoginField().setEnabled(true);
            views.getPasswordLayout().setVisibility(View.GONE);
            views.getForgotPasswordButton().setVisibility(View.GONE);
            views.getRememberPasswordCheckBox().setVisibility((View.GONE));
            allowed = true;
        }
        return allowed;
    }

    /**
     * binds the view with the envelope cover
     */
    public void bindCover() {
        // Fills the subject, date and server labels and wires the buttons. It also prepares the
        // expanded recipient text and the extra-recipient label for bindRecipientSummary and
        // toggleRecipientsExpanded.
        Bundle args = getArguments();
        AndroidEnvelopeCover cover = AndroidEnvelopeCover.fromBundle(args);
        /*
         * store the full recipient summary in the event that the user clicks to
         * expand
		 */
        StringBuilder sb = new StringBuilder();
        // Each To and Cc recipient ends with a newline followed by FIRST_LINE_INDENT, so the
        // continuation lines line up under the leading "to ".
        for (SingleRecipient recipient : cover.getToRecipients()) {
            sb.append(recipient.toString() + "\n" + FIRST_LINE_INDENT);
        }
        for (SingleRecipient recipient : cover.getCcRecipients()) {
            sb.append(recipient.toString() + "\n" + FIRST_LINE_INDENT);
        }
        // The extra count set next is the total of To and Cc recipients minus one. For example, 2
        // To and 1 Cc give "+2", and a cover with no recipients gives "+-1".
        recipientSummary = sb.toString();
        // store the label for the number of extra recipients
        extraRecipientCount = "+" + (cover.getToRecipients().size()
                + cover.getCcRecipients().size() - 1);
        // display subject
        String subject = cover.getSubject();
        // A null or whitespace-only subject shows the no-subject label instead.
        if (subject == null || TextUtils.isEmpty(subject.trim())) {
            views.getDecryptSubjectLabel().setText(R.string.label_no_subject);
        } else {
            // Subjects of 100 characters or more are cut to their first 100 characters plus "...".
            // A subject of exactly 100 characters therefore also gains the ellipsis.
            if (subject.length() >= 100) {
                subject = subject.substring(0, 100) + "...";
            }
            views.getDecryptSubjectLabel().setText(subject);
        }
        // display the message date
        String dateString = DateUtils.formatDateShort(cover.getTimestamp());
        views.getDateLabel().setText(dateString);
        // the thread topic represents the server
        String serverName = cover.getThreadTopic();
        // A null thread topic is shown as offline; otherwise the topic is inserted into the "at"
        // template as the server name.
        if (serverName != null) {
            views.getServerLabel().setText(
                    getString(R.string.template_at, serverName));
        } else {
            views.getServerLabel().setText(getString(R.string.label_offline));
        }
        // The buttons share the delayed click listener, and the password field reports IME actions
        // to onEditorAction, where RetryTask handles DONE.
        views.getForgotPasswordButton().setOnClickListener(dropdownListener);
        views.getNewUserButton().setOnClickListener(dropdownListener);
        views.getPasswordField().setOnEditorActionListener(LoginFragment.this);
        views.getSubmitButton().setOnClickListener(dropdownListener);
        views.getSecurityMessageLabel().setVisibility(View.VISIBLE);
    }

    public void onForgotPassword(Bundle args) {
        // Wraps the arguments so the forgot-password action is added to them before the resulting
        // bundle is passed to the host.
        ExtrasBundle extras = new ExtrasBundle(getArguments());
        extras.putString("FragmentAction",
                FragmentAction.FORGOT_PASSWORD.name());
        FragmentResultCallback callback = (FragmentResultCallback) getActivity();
        callback.onFragmentResult(LoginFragment.this, getTag(),
                extras.getBundle());
    }

    /**
     * binds the recipient summary to the view
     */
    public void bindRecipientSummary() {
        // Used by the reply setups. The recipient is treated as known, and the login field is
        // filled from the Auth in the arguments, which must therefore be present.
        Bundle args = getArguments();
        Request request = (Request) args.getParcelable(Request.class.getName());
        Auth auth = (Auth) args.getParcelable(Auth.class.getName());
        // the recipient is already selected here
        this.recipientSelected = true;
        // Splitting an empty sort key yields one empty element, so the multi-recipient branch
        // needs at least one comma.
        recipients = request.getSortKey().split(",");
        String fromString;
        // With several recipients the label shows only the first, for example "to a ..." for the
        // sort key "a,b,c". The collapse button shows the count from bindCover, so bindCover must
        // run first.
        if (recipients.length > 1 && !request.getSortKey().equals("")) {
            fromString = "to " + recipients[0] + " ...";
            views.getCollapseButton().setVisibility(View.VISIBLE);
            views.getCollapseButton().setOnClickListener(expandClickListener);
            views.getCollapseButton().setText(extraRecipientCount);
        } else {
            fromString = "to " + request.getSortKey();
        }
        views.getDecryptFromEmailLabel().setText(fromString);
        // The label and the collapse button end up hidden after being configured above.
        views.getDecryptFromEmailLabel().setVisibility(View.GONE);
        views.getCollapseButton().setVisibility(View.GONE);
        views.getLoginField().setText(auth.getUsername());
    }

    /**
     * Swaps the label between the first recipient and the full summary and switches the expand or
     * collapse icon. The count text shows only while collapsed.
     */
    public void toggleRecipientsExpanded(Bundle args) {
        if (expanded) {
            // we're expanded, collapse it
            views.getCollapseButton().setCompoundDrawablesWithIntrinsicBounds(
                    0,
                    0,
                    R.drawable.my_navigation_expand,
                    0);
            views.getDecryptFromEmailLabel().setText(
                    "to " + recipients[0] + " ...");

            views.getCollapseButton().setText(extraRecipientCount);
        } else {
            // we're collapsed, expand it
            views.getCollapseButton().setCompoundDrawablesWithIntrinsicBounds(
                    0,
                    0,
                    R.drawable.my_navigation_collapse,
                    0);
            views.getDecryptFromEmailLabel().setText(
                    "to " + recipientSummary);
            views.getCollapseButton().setText("");
        }
        expanded = !expanded;
    }

    /**
     * binds the recipient field with the auth username
     */
    @SuppressLint("NewApi")
    public void bindSender() {
        // Shows the sender and then configures the login field in one of three ways, depending on
        // whether the cover lists recipients, an Auth is present, or neither.
        Bundle args = getArguments();
        AndroidEnvelopeCover cover = AndroidEnvelopeCover.fromBundle(args);
        Auth auth = (Auth) args.getParcelable(Auth.class.getName());

        String fromString = "from " + cover.getSender();
        views.getDecryptFromEmailLabel().setText(
                fromString);
        views.getDecryptFromEmailLabel().setVisibility(
                View.VISIBLE);
        views.getCollapseButton().setVisibility(View.GONE);

        // When the cover lists recipients, the login field becomes a drop-down of those
        // recipients, prefilled with the reply-to address.
        if (cover.getAttachments() != null
                && !cover.getAttachments().isEmpty()) {
            List<SingleRecipient> recipients = cover.getAttachments();
            // One slot more than the list holds the "address not listed" entry; for example, 3
            // recipients give a 4-element array with that label at index 3.
            String[] recipientStrings = new String[recipients.size() + 1];
            for (int i = 0; i < recipients.size(); i++) {
                recipientStrings[i] = recipients.get(i).toString();
            }
            recipientStrings[recipients.size()] = getString(R.string.label_address_not_listed);
            ArrayAdapter<String> recipientFieldAdapter = new ArrayAdapter<String>(
                    getActivity(), R.layout.login_dropdown, recipientStrings);
            views.getLoginField().setAdapter(recipientFieldAdapter);
            // Posted to the field's queue so that it runs after the current layout pass, not
            // during setup.
            views.getLoginField().post(new ClearDropDownRunnable(this));
            views.getLoginField().setOnItemClickListener(
                    new ItemClickListener(this));
            views.getLoginField().setDropDownWidth(
                    (int) getActivity().getResources().getDimension(
                            R.dimen.loginRecipientDropdownWidth));
            // Passing false sets the text without triggering filtering, so setting the reply-to
            // address does not pop the drop-down open.
            views.getLoginField().setText(cover.getReplyTo(), false);
            views.getLoginField().setOnFocusChangeListener(focusChangeListener);
            views.getLoginField().setOnClickListener(dropdownListener);
            views.getLoginField().setOnEditorActionListener(LoginFragment.this);
            views.getLoginField().setEnabled(true);
        } else if (auth != null) {
            // With no recipient list but an Auth, the stored username is used and the recipient
            // counts as selected, so the medium and high setups go on to reveal the password
            // controls.
            views.getLoginField().setText(auth.getUsername());
            InputMethodManager inputManager = (InputMethodManager) getActivity()
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.showSoftInput(views.getLoginField(), 1);
            this.recipientSelected = true;
        } else {
            // With neither, the field is left editable for free typing, and its IME actions go to
            // onEditorAction.
            views.getLoginField().setOnEditorActionListener(LoginFragment.this);
            views.getLoginField().setEnabled(true);
        }
    }

    /**
     * Low security needs no password, so the submit button reads as an acknowledgement and the
     * recipient is marked selected even if bindSender left it unset.
     */
    public void setupLowSecurity() {
        Bundle args = getArguments();
        Auth auth = (Auth) args.getParcelable(Auth.class.getName());
        AndroidEnvelopeCover cover = AndroidEnvelopeCover.fromBundle(args);
        this.bindCover();
        this.bindSender();
        String securityLabel = getString(R.string.label_login_security_low);
        views.getSecurityValueLabel().setText(
                securityLabel + " " + getString(R.string.cd_security));
        views.getLoginField().setImeOptions(EditorInfo.IME_ACTION_DONE);
        views.getSubmitButton().setText(R.string.label_acknowledge);
        this.recipientSelected = true;
        // When the recipient is already determined, focus moves to the scroll view so that no
        // keyboard pops up. Otherwise the login field gets focus and the keyboard is requested.
        if ((cover.getAttachments() != null && !cover.getAttachments()
                .isEmpty())
                || (auth != null && (auth.getUsername() != null))) {
            views.findView(R.id.landing_scrollView1).requestFocus();
        } else {
            views.getLoginField().requestFocus();
            InputMethodManager inputManager = (InputMethodManager) getActivity()
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.showSoftInput(views.getLoginField(), 1);
        }
    }

    /**
     * bindSender must run before the recipientSelected check, since it may set the flag from Auth.
     */
    public void setupMediumSecurity() {
        Bundle args = getArguments();

        Auth auth = (Auth) args.getParcelable(Auth.class.getName());
        AndroidEnvelopeCover cover = AndroidEnvelopeCover.fromBundle(args);
        this.bindCover();
        this.bindSender();
        String securityLabel = getString(R.string.label_login_security_medium);
        views.getSecurityValueLabel().setText(
                securityLabel + " " + getString(R.string.cd_security));
        // Password controls, including the remember checkbox, are shown only when bindSender
        // determined the recipient.
        if (recipientSelected) {
            views.getPasswordLayout().setVisibility(View.VISIBLE);
            views.getForgotPasswordButton().setVisibility(View.VISIBLE);
            views.getRememberPasswordCheckBox().setVisibility((View.VISIBLE));
        }

        ContentStorage storage = (ContentStorage) ApplicationContext.getStorage(ControllerType.STORAGE);
        try {
            // The lookup uses the Auth username, or the typed login text lowercased when there is
            // no Auth, plus "_" and the thread topic, the same key shape that loadStoredPassword
            // builds.
            byte[] pass = (byte[]) storage.getObject(UriBuilder.passwordUri(((auth != null) ? auth
                    .getUsername() : views.getLoginField().getText().toString()
                    .trim().toLowerCase())
                    + "_"
                    + cover.getThreadTopic()));
            String password = new String(pass);
            if (password.length() > 0) {
                views.getPasswordField().setText(password);
                views.getRememberPasswordCheckBox().setChecked(true);
            }
        } catch (IOException e) {
            ApplicationContext.getAppComponent().warn(LoginFragment.class.getName()
                    + ".initForInboxMediumSecurity: Password is empty");
        }

        views.getSecurityMessageLabel().setText(
                R.string.label_medium_security_message);
        // Focus moves to the password only when the recipient is known; if the cover lists
        // recipients but none is chosen yet, focus is left alone.
        if ((cover.getAttachments() != null && !cover.getAttachments()
                .isEmpty())
                || (auth != null && (auth.getUsername() != null))) {
            if (recipientSelected) {
                // the recipient is known, so focus the password
                views.getPasswordField().requestFocus();
                InputMethodManager inputManager = (InputMethodManager) getActivity()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(views.getPasswordField(), 1);
            }
        } else {
            // otherwise set focus to the recipients
            views.getLoginField().requestFocus();
            InputMethodManager inputManager = (InputMethodManager) getActivity()
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.showSoftInput(views.getLoginField(), 1);
        }
    }

    /**
     * Same flow as the medium setup, except that no stored password is loaded and no remember
     * checkbox is shown.
     */
    public void setupHighSecurity() {
        Bundle args = getArguments();
        Auth auth = (Auth) args.getParcelable(Auth.class.getName());
        AndroidEnvelopeCover cover = AndroidEnvelopeCover.fromBundle(args);
        this.bindCover();
        this.bindSender();
        String securityLabel = getString(R.string.label_login_security_high);
        views.getSecurityValueLabel().setText(
                securityLabel + " " + getString(R.string.cd_security));
        // The forgot-password button appears along with the password layout, but only once a
        // recipient is known.
        if (recipientSelected) {
            views.getPasswordLayout().setVisibility(View.VISIBLE);
            views.getForgotPasswordButton().setVisibility(View.VISIBLE);
        }
        views.getSecurityMessageLabel().setText(
                R.string.label_high_security_message);
        if ((cover.getAttachments() != null && !cover.getAttachments()
                .isEmpty())
                || (auth != null && (auth.getUsername() != null))) {
            if (recipientSelected) {
                // the recipient is known, so focus the password
                views.getPasswordField().requestFocus();
                InputMethodManager inputManager = (InputMethodManager) getActivity()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(views.getPasswordField(), 1);
            }
        } else {
            // otherwise set focus to the recipients
            views.getLoginField().requestFocus();
            InputMethodManager inputManager = (InputMethodManager) getActivity()
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.showSoftInput(views.getLoginField(), 1);
        }
    }

    /**
     * Reply flow: the recipient comes from the request sort key and the Auth, so the scroll view
     * takes focus and no keyboard is shown.
     */
    public void setupLowSecurityReply() {
        this.bindCover();
        this.bindRecipientSummary();
        String securityLabel = getString(R.string.label_login_security_low);
        views.getSecurityValueLabel().setText(
                securityLabel + " " + getString(R.string.cd_security));
        views.getSubmitButton().setText(R.string.label_acknowledge);
        views.getLoginField().setImeOptions(EditorInfo.IME_ACTION_DONE);
        views.findView(R.id.landing_scrollView1).requestFocus();
    }

    /**
     * In the reply flow the recipient is always known, so password controls are shown
     * unconditionally and any stored password is preloaded.
     */
    public void setupMediumSecurityReply() {
        Bundle args = getArguments();
        AndroidEnvelopeCover cover = AndroidEnvelopeCover.fromBundle(args);
        this.bindCover();
        this.bindRecipientSummary();
        String securityLabel = getString(R.string.label_login_security_medium);
        views.getSecurityValueLabel().setText(
                securityLabel + " " + getString(R.string.cd_security));
        views.getPasswordLayout().setVisibility(View.VISIBLE);
        views.getForgotPasswordButton().setVisibility(View.VISIBLE);
        views.getRememberPasswordCheckBox().setVisibility(View.VISIBLE);

        ContentStorage storage = (ContentStorage) ApplicationContext.getStorage(ControllerType.STORAGE);
        try {
            // Auth is read inside the try block, and a missing Auth falls back to the typed login
            // text when building the storage key.
            Auth auth = (Auth) args.getParcelable(Auth.class.getName());
            byte[] pass = (byte[]) storage.getObject(UriBuilder.passwordUri(((auth != null) ? auth
                    .getUsername() : views.getLoginField().getText().toString()
                    .trim().toLowerCase())
                    + "_"
                    + cover.getThreadTopic()));
            String password = new String(pass);
            if (password.length() > 0) {
                views.getPasswordField().setText(password);
                views.getRememberPasswordCheckBox().setChecked(true);
            }
        } catch (IOException e) {
            ApplicationContext.getAppComponent().warn(LoginFragment.class.getName()
                    + ".initForInboxMediumSecurity: Password is empty");
        }

        views.getSecurityMessageLabel().setText(
                R.string.label_medium_security_message);
        // focus the password
        views.getPasswordField().requestFocus();
        InputMethodManager inputManager = (InputMethodManager) getActivity()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.showSoftInput(views.getPasswordField(), 1);
    }

    /**
     * Like the medium reply, but with no remember checkbox and no stored password lookup.
     */
    public void setupHighSecurityReply() {
        this.bindCover();
        this.bindRecipientSummary();
        String securityLabel = getString(R.string.label_login_security_high);
        views.getSecurityValueLabel().setText(
                securityLabel + " " + getString(R.string.cd_security));
        views.getPasswordLayout().setVisibility(View.VISIBLE);
        views.getForgotPasswordButton().setVisibility(View.VISIBLE);
        views.getSecurityMessageLabel().setText(
                R.string.label_high_security_message);
        // focus the password
        views.getPasswordField().requestFocus();
        InputMethodManager inputManager = (InputMethodManager) getActivity()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.showSoftInput(views.getPasswordField(), 1);
    }

    /**
     * Offline setups mark the recipient as selected and relabel submit for offline opening.
     */
    public void setupHighSecurityOffline() {
        AndroidEnvelopeCover cover = AndroidEnvelopeCover
                .fromBundle(getArguments());
        this.bindCover();
        this.bindSender();
        this.recipientSelected = true;
        String securityLabel = getString(R.string.label_login_security_high);
        views.getSecurityValueLabel().setText(
                securityLabel + " " + getString(R.string.cd_security));
        if (cover.getAttachments() != null && !cover.getAttachments().isEmpty()) {
            // With a recipient list, keyboard input is turned off so a recipient can only be
            // chosen from the drop-down.
            views.getLoginField().setInputType(InputType.TYPE_NULL);
            views.getLoginField().setKeyListener(null);
            views.getLoginField().setHint(R.string.label_select_recipient);
        }
        // The high-security offline screen always shows the password layout, while the
        // low-security offline screen never does.
        views.getPasswordLayout().setVisibility(View.VISIBLE);
        views.getSecurityMessageLabel().setText(
                R.string.label_high_security_message);
        views.getSubmitButton().setText(R.string.label_open_offline);
    }

    /**
     * Mirrors the high-security offline setup but leaves the password layout hidden and uses the
     * DONE IME action on the login field.
     */
    public void setupLowSecurityOffline() {
        AndroidEnvelopeCover cover = AndroidEnvelopeCover
                .fromBundle(getArguments());
        this.bindCover();
        this.bindSender();
        this.recipientSelected = true;
        String securityLabel = getString(R.string.label_login_security_low);
        views.getSecurityValueLabel().setText(
                securityLabel + " " + getString(R.string.cd_security));
        if (cover.getAttachments() != null
                && !cover.getAttachments().isEmpty()) {
            views.getLoginField().setInputType(InputType.TYPE_NULL);
            views.getLoginField().setKeyListener(null);
            views.getLoginField().setHint(R.string.label_select_recipient);
        }
        views.getLoginField().setImeOptions(EditorInfo.IME_ACTION_DONE);
        views.getSubmitButton().setText(R.string.label_open_offline);
    }

    public boolean isPasswordSaved() {
        // Reports the remember-password checkbox state; the checkbox is visible only on
        // medium-security screens.
        return views.getRememberPasswordCheckBox().isChecked();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // applyArguments runs first so that the restored state below overrides what the setup task
        // configured.
        applyArguments();
        if (savedInstanceState != null) {
            // The saved value is inverted before the collapse view is clicked. If that click
            // reaches toggleRecipientsExpanded, its flip lands back on the saved state.
            expanded = !savedInstanceState.getBoolean("isExpanded");
            getView().findViewById(R.id.landscape_collapse).performClick();
            requestStartMillis = savedInstanceState.getLong("requestStartMillis");
            // A non-zero start time means a request was pending when the state was saved, so
            // progress is shown again and the right timer is rescheduled.
            if (requestStartMillis != 0) {
                views.setProgressVisible(true);
                // check if we're running long
                long difference = System.currentTimeMillis()
                        - requestStartMillis;
                // For example, a request that started 25000 ms ago is past the 20000 ms mark, so
                // the long-duration label is shown and the long timeout fires after 275000 ms. A
                // request started 5000 ms ago instead gets the password timeout after 15000 ms.
                if (difference > 20000L) {
                    setFormEnabled(true);
                    handler.postDelayed(longTimeoutTask,
                            300000L - difference);
                } else {
                    handler.postDelayed(passwordTimeoutTask,
                            20000L - difference);
                }
            } else {
                views.setProgressVisible(false);
            }
            // recreated scenario: re-show the password
            Bundle args = getArguments();
            AndroidEnvelopeCover cover = AndroidEnvelopeCover.fromBundle(args);
            Request request = (Request) args.getParcelable(Request.class.getName());
            // Restored before the check below so the password controls come back for a selected
            // recipient, a flagged cover or a SENT message.
            this.recipientSelected = savedInstanceState
                    .getBoolean("isRecipientSelected");
            // Non-LOW messages with a known recipient reopen in password entry with the login
            // field locked. The forgot-password button is hidden for flagged covers, and the
            // remember checkbox appears only for unflagged MEDIUM covers.
            if (cover.getPriority() != Priority.LOW.getValue()
                    && (this.recipientSelected || cover.isFlagged() || request.getFolder() == Folder.SENT)) {
                views.getPasswordField().requestFocus();
                InputMethodManager inputManager = (InputMethodManager) getActivity()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(views.getPasswordField(), 1);
                views.getLoginField().setEnabled(false);
                views.getPasswordLayout().setVisibility(View.VISIBLE);
                if (!cover.isFlagged()) {
                    views.getForgotPasswordButton().setVisibility(View.VISIBLE);
                }
                if (cover.getPriority() == Priority.MEDIUM.getValue()
                        && !cover.isFlagged()) {
                    views.getRememberPasswordCheckBox().setVisibility(
                            View.VISIBLE);
                }
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The view holder is built here and must exist before onActivityCreated calls
        // applyArguments.
        View view = inflater.inflate(R.layout.login_page, container, false);
        LoginFragment.this.views = new LoginViewHolder(view);
        return view;
    }

    @Override
    public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
        boolean isHandled = false;
        BaseTask action = actions.getTask(view.getId(), actionId);
        if (action != null) {
            action.setArguments(new Bundle()).run();
            isHandled = true;
        }
        return isHandled;
    }

    @Override
    public void onGlobalLayout() {
        if (views.isKeyboardShown()) {
            handler.postDelayed(new PresentRunnable(this),
                    300L);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        paused = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        views.getPasswordField().setCompoundDrawablesWithIntrinsicBounds(0, 0,
                0, 0);
        // Returning after a pause wipes the typed password and fires the long timeout immediately,
        // so a pending request view does not survive leaving the screen.
        if (paused) {
            views.getPasswordField().setText("");
            // run the long timeout task right away
            handler.postDelayed(longTimeoutTask, 0);
            // Launch extras that carry a decrypt request are delivered to each non-null encryption
            // listener of the host activity, which must be a BaseBCEActivity.
            if(ApplicationContext.getLaunchExtras()!=null&&((BaseRequest)ApplicationContext.getLaunchExtras().
                    getParcelable(BaseRequest.class.getName())) instanceof DecryptAsyncRequest){
                BaseBCEActivity activity = (BaseBCEActivity)getActivity();
                List<BundleListener> listeners = activity.getEncryptionListeners();
                if(listeners!=null){
                    try{
                        for(BundleListener listener:listeners){
                            if(listener!=null){
                                listener.deliver(ApplicationContext.getLaunchExtras());
                            }
                        }

                    }catch(Exception e){
                        // A failure in any listener stops delivery to the remaining ones; the full
                        // stack trace is logged.
                        ApplicationContext.getAppComponent()
                                .onMessage(LoginFragment.class.getName() + ".onReceiveDecrtptResponce: " + ExceptionUtils.getFullStackTrace(e));
                    }
                    // The launch extras are cleared only when the listener list exists, so with a
                    // null list they stay in place.
                    ApplicationContext.setLaunchExtras(null);
                }

            }
            paused = false;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putBoolean("isExpanded", expanded);
        outState.putLong("requestStartMillis", requestStartMillis);
        outState.putBoolean("isRecipientSelected", recipientSelected);
        super.onSaveInstanceState(outState);
    }

    /**
     * scrolls to either the recipients or the subject
     */
    public void focusRecipientsIfVisible() {
        // Does nothing while the fragment is not visible. The seven_inch_tab resource chooses
        // whether to scroll to the login field or to the subject label.
        if (this.isVisible()) {
            // on 7-inch tablets scroll to the recipient field
            if (getResources().getBoolean(R.bool.seven_inch_tab)) {
                views.scrollToView(views.getLoginField());
            } else {
                views.scrollToView(views.getDecryptSubjectLabel());
            }
        }
    }

    /**
     * Shows the password fields once the registration status is known
     */
    public void onRegistrationStatus() {
        // Stops progress and marks the recipient selected. The branch below then always runs,
        // which locks the login field and moves to password entry with the same visibility rules
        // as restored state.
        setLoading(false);
        recipientSelected = true;
        Bundle args = getArguments();
        AndroidEnvelopeCover cover = AndroidEnvelopeCover.fromBundle(args);
        if (this.recipientSelected || cover.isFlagged()) {
            views.getPasswordField().requestFocus();
            InputMethodManager inputManager = (InputMethodManager) getActivity()
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.showSoftInput(views.getPasswordField(), 1);
            views.getLoginField().setEnabled(false);
            views.getPasswordLayout().setVisibility(View.VISIBLE);
            if (!cover.isFlagged()) {
                views.getForgotPasswordButton().setVisibility(View.VISIBLE);
            }
            if (cover.getPriority() == Priority.MEDIUM.getValue()
                    && !cover.isFlagged()) {
                views.getRememberPasswordCheckBox().setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Clears the currently entered password
     */
    public void clearPassword() {
        // Clears the field and then removes the stored password for the current login and thread
        // topic.
        TextView pf = views.getPasswordField();
        if (pf != null) {
            pf.setText("");
            savePassword();
        }
    }

    /**
     * clears a stored password for the login
     */
    public void savePassword() {
        // Builds the account key from the lowercased login text and the cover's thread topic, so
        // it must run while the login field still holds the recipient.
        String userName = views.getLoginField().getText().toString().trim().toLowerCase();
        String threadTopic = AndroidEnvelopeCover.fromBundle(getArguments()).getThreadTopic();
        AccountPreferenceHandler.clearAccountPassword(userName, threadTopic);
    }

    /**
     * Four spaces added after each newline in recipientSummary.
     */
    private static final String FIRST_LINE_INDENT = "    ";
}

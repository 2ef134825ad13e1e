/*
 * Routes the compose activity's dialog button presses and background service results to tasks, and
 * performs the screen changes and database work those tasks call back for. The constructor builds
 * a TaskRegistry and fills it in registerHandlers, keyed either by a ScreenId with a
 * FragmentAction or by a RequestStatus. onDialogClick finds a task by screen and button and calls
 * run; onServiceEvent finds one by the Request's operation and calls compute. Several callbacks
 * first read the activity's lifecycle state and throw StateSavedException when it is paused,
 * stopped, destroyed or state-saved, so no request is sent and no screen is changed then.
 */
package com.cisco.bce.ui.compose;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.cisco.bce.R;
import com.cisco.bce.applicationController.ApplicationContext;
import com.cisco.bce.applicationController.ContentStorage;
import com.cisco.bce.applicationController.ControllerType;
import com.cisco.bce.applicationController.task.BaseTask;
import com.cisco.bce.applicationController.task.TaskRegistry;
import com.cisco.bce.db.DatabaseManager;
import com.cisco.bce.db.DatabaseProvider;
import com.cisco.bce.dbObject.Account;
import com.cisco.bce.emailclient.util.MailAccountUtils;
import com.cisco.bce.fragment.ScreenId;
import com.cisco.bce.fragment.SentFolderDialogFragment;
import com.cisco.bce.model.Request;
import com.cisco.bce.service.ExtrasBundle;
import com.cisco.bce.service.RequestStatus;
import com.cisco.bce.ui.LandscapeCompose;
import com.cisco.bce.ui.LifecycleState;
import com.cisco.bce.ui.compose2.ComposeController;
import com.cisco.bce.ui.compose2.ComposeStep;
import com.cisco.bce.ui.exception.StateSavedException;
import com.cisco.bce.utils.FragmentAction;

public class ComposePresenter {

    LandscapeCompose activity;

    ComposeController controller;

    /**
     * Lookup from button presses and service statuses to tasks; it is filled once in the
     * constructor and only read by this class afterwards.
     */
    private TaskRegistry dispatcher;

    /**
     * The registry has to exist before registerHandlers runs, since every putTask goes through it;
     * each task receives this presenter so it can call back into the methods below.
     */
    public ComposePresenter(LandscapeCompose activity, ComposeStep step) {
        dispatcher = new TaskRegistry();
        this.activity = activity;
        controller = new ComposeController(this.activity, step);

        this.registerHandlers();
    }

    /**
     * Opens the settings screen of the mail account whose id is the sortKey of the Request stored
     * in the bundle under Request's class name; for example, a sortKey of 3 looks up account 3
     * through the account DAO.
     */
    final void launchNativeClient(Context ctx, Bundle bundle) {
        Request r = bundle.getParcelable(Request.class.getName());
        long id = Long.valueOf(r.getSortKey());

        DatabaseProvider database = DatabaseManager.getDatabase();
        Account account = database.getAccountDao().findById(id);
        Intent intent = MailAccountUtils.createAccountSettingsIntent(ctx, account);
        ctx.startActivity(intent);
    }

    /**
     * Each ScreenId and FragmentAction pair, or each RequestStatus, gets one task;
     * ALERT_EMAIL_ACCOUNT_SETTINGS, ALERT_SAVE_AS_DRAFT and ALERT_SENT_FOLDER_SETUP have separate
     * OK and CANCEL tasks, while the other alerts here have only OK.
     */
    private void registerHandlers() {

        this.dispatcher.putTask(ScreenId.ALERT_EMPTY_SUBJECT, FragmentAction.OK, new CloseComposeAction(this));
        this.dispatcher.putTask(ScreenId.ALERT_NATIVE_SEND_FAILURE, FragmentAction.OK, new RefreshAction(this));
        this.dispatcher.putTask(ScreenId.ALERT_EMAIL_ACCOUNT_SETTINGS, FragmentAction.OK, new RefreshAndRestoreAction(this));
        this.dispatcher.putTask(ScreenId.ALERT_EMAIL_ACCOUNT_SETTINGS, FragmentAction.CANCEL, new RefreshScreenAction(this));
        this.dispatcher.putTask(ScreenId.ALERT_CONTACT_CHOOSER, FragmentAction.OK, new DismissDialogAction(this));
        this.dispatcher.putTask(ScreenId.ALERT_SAVE_AS_DRAFT, FragmentAction.OK, new ClearViewAction(this));
        this.dispatcher.putTask(ScreenId.ALERT_SAVE_AS_DRAFT, FragmentAction.CANCEL, new StartLoadAction(this));
        this.dispatcher.putTask(ScreenId.ALERT_INVALID_CREDENTIALS, FragmentAction.OK, new ShowProgressAction(this));

        this.dispatcher.putTask(ScreenId.PROGRESS_FRAGMENT_ENCRYPT, FragmentAction.CANCEL, new HandleResultAction(this));

        // Validation failures reported by the compose fragment itself open alerts, and these pass
        // COMPOSE_MESSAGE's ordinal as their last argument.
        this.dispatcher.putTask(ScreenId.COMPOSE_FRAGMENT, FragmentAction.FAILED_RECIPIENT_VALIDATION,
            new InvalidRecipientTask(this, ScreenId.ALERT_CHECK_FIELDS_FAILURE, 0, 0, R.string.reply_ok, 0, ComposeStep.COMPOSE_MESSAGE.ordinal()));
        this.dispatcher.putTask(ScreenId.COMPOSE_FRAGMENT, FragmentAction.FAILED_SUBJECT_VALIDATION,
            new UpdateViewTask(this, ScreenId.ALERT_EMPTY_SUBJECT, 0, R.string.msg_empty_subject, R.string.reply_ok, R.string.reply_cancel,
                ComposeStep.COMPOSE_MESSAGE.ordinal()));

        this.dispatcher.putTask(ScreenId.LOGIN_FRAGMENT, FragmentAction.CANCEL, new FinishComposeAction(this));
        this.dispatcher.putTask(ScreenId.LOGIN_FRAGMENT, FragmentAction.OK, new RestoreStateAction(this));
        this.dispatcher.putTask(ScreenId.LOGIN_FRAGMENT, FragmentAction.FORGOT_PASSWORD, new ShowResultAction(this));

        // These statuses map to tasks built from the presenter alone; onServiceEvent hands them
        // the service bundle and calls compute.
        this.dispatcher.putTask(RequestStatus.AUTHENTICATE, new LoadRecipientTask(this));
        this.dispatcher.putTask(RequestStatus.ENCRYPT, new SaveDraftAction(this));
        this.dispatcher.putTask(RequestStatus.READ_BY_SWITCHED_ON, new AddAttachmentTask(this));
        this.dispatcher.putTask(RequestStatus.READ_BY_SWITCHED_OFF, new RemoveAttachmentTask(this));
        this.dispatcher.putTask(RequestStatus.START_CHOOSER, new SetRecipientTask(this));
        this.dispatcher.putTask(RequestStatus.NATIVE_SEND, new ValidateTask(this));

        this.dispatcher.putTask(RequestStatus.NATIVE_SEND_FAILURE, new UpdateStateTask(this));
        this.dispatcher.putTask(RequestStatus.NATIVE_SEND_BAD_PASSWORD, new ResetStateTask(this));
        this.dispatcher.putTask(RequestStatus.NATIVE_SEND_NO_SENT, new ClearStateTask(this));

        // Service failures all reuse ALERT_DEFAULT, differing only in the string resource in the
        // fourth argument; no button task is registered for ALERT_DEFAULT, so pressing OK there
        // reaches no task.
        this.dispatcher.putTask(RequestStatus.INVALID_SESSION,
            new RefreshViewTask(this, ScreenId.ALERT_DEFAULT, 0, R.string.msg_session_expired, R.string.reply_ok, 0, ComposeStep.COMPOSE_MESSAGE.ordinal()));
        this.dispatcher.putTask(RequestStatus.ORIGINAL_MESSAGE_EXPIRED,
            new ShowHeaderTask(this, ScreenId.ALERT_DEFAULT, 0, R.string.msg_original_message_expired, R.string.reply_ok, 0,
                ComposeStep.COMPOSE_MESSAGE.ordinal()));
        this.dispatcher.putTask(RequestStatus.ORIGINAL_MESSAGE_LOCKED,
            new ShowFooterTask(this, ScreenId.ALERT_DEFAULT, 0, R.string.msg_original_message_locked, R.string.reply_ok, 0, ComposeStep.COMPOSE_MESSAGE.ordinal()));
        this.dispatcher.putTask(RequestStatus.GENERAL_SDK_FAILURE,
            new ShowBodyTask(this, ScreenId.ALERT_DEFAULT, 0, R.string.msg_general_sdk_failure, R.string.reply_ok, 0, ComposeStep.COMPOSE_MESSAGE.ordinal()));
        this.dispatcher.putTask(RequestStatus.MEMORY_FAILURE,
            new ShowSubjectTask(this, ScreenId.ALERT_DEFAULT, 0, R.string.msg_not_enough_memory, R.string.reply_ok, 0, ComposeStep.COMPOSE_MESSAGE.ordinal()));
        this.dispatcher.putTask(RequestStatus.CONNECTION_FAILURE,
            new ShowAttachmentsTask(this, ScreenId.ALERT_DEFAULT, 0, R.string.msg_no_connection, R.string.reply_ok, 0, ComposeStep.COMPOSE_MESSAGE.ordinal()));
        this.dispatcher.putTask(RequestStatus.BACKEND_FAILURE,
            new ShowSignatureTask(this, ScreenId.ALERT_DEFAULT, 0, R.string.msg_unavailable_access_to_backend, R.string.reply_ok, 0, ComposeStep.COMPOSE_MESSAGE.ordinal()));

        // Credential problems share ALERT_INVALID_CREDENTIALS, whose OK press runs
        // ShowProgressAction as registered above; BAD_PASSWORD and INVALID_CREDENTIALS show the
        // same string, and these pass 0 as last argument.
        this.dispatcher.putTask(RequestStatus.PASSWORD_EXPIRED,
            new SendDraftTask(this, ScreenId.ALERT_INVALID_CREDENTIALS, 0, R.string.msg_password_expired, R.string.reply_ok, 0, 0));

        this.dispatcher.putTask(RequestStatus.BAD_PASSWORD,
            new SaveDraftTask(this, ScreenId.ALERT_INVALID_CREDENTIALS, 0, R.string.PostX_ErrorMessage_2, R.string.reply_ok, 0, 0));

        this.dispatcher.putTask(RequestStatus.INVALID_CREDENTIALS,
            new SendMessageTask(this, ScreenId.ALERT_INVALID_CREDENTIALS, 0, R.string.PostX_ErrorMessage_2, R.string.reply_ok, 0, 0));

        this.dispatcher.putTask(RequestStatus.INVALID_RECIPIENT, new SendMessageRetryTask(this, ScreenId.ALERT_DEFAULT, 0, 0, R.string.reply_ok, 0, 0));

        // NOT_REGISTERED has its own screen with a title and a second button string; no button
        // task for ALERT_NOT_REGISTERED is registered here.
        this.dispatcher.putTask(RequestStatus.NOT_REGISTERED,
            new ScheduleSendTask(this, ScreenId.ALERT_NOT_REGISTERED, R.string.title_register, R.string.msg_not_registered,
                R.string.reply_register, R.string.reply_cancel, 0));

        this.dispatcher.putTask(RequestStatus.RECIPIENT_BLOCKED,
            new ForwardMessageTask(this, ScreenId.ALERT_DEFAULT, R.string.recipient_blocked_dialog_title, 0, R.string.reply_ok, 0, 0));

        this.dispatcher.putTask(RequestStatus.RECIPIENT_LOCKED,
            new ReplyMessageTask(this, ScreenId.ALERT_DEFAULT, R.string.recipient_locked_dialog_title, 0, R.string.reply_ok, 0, 0));

        this.dispatcher.putTask(RequestStatus.RECIPIENT_SUSPENDED,
            new ReplyAllMessageTask(this, ScreenId.ALERT_DEFAULT, R.string.title_account_suspended, 0, R.string.reply_ok, 0, 0));

        this.dispatcher.putTask(RequestStatus.RECIPIENT_NOT_ACTIVATED,
            new DraftSyncTask(this, ScreenId.ALERT_DEFAULT, 0, R.string.PostX_ErrorMessage_19, R.string.reply_ok, 0, 0));

        // The sent-folder dialog opened by showFolderSetup gets distinct OK and CANCEL tasks under
        // this one ScreenId.
        this.dispatcher.putTask(ScreenId.ALERT_SENT_FOLDER_SETUP, FragmentAction.OK, new DisplayErrorAction(this));
        this.dispatcher.putTask(ScreenId.ALERT_SENT_FOLDER_SETUP, FragmentAction.CANCEL, new ShowErrorAction(this));
    }

    /**
     * Deletes one stored message from the per-account messages table: the row id comes from the
     * ExtrasBundle, the account from the Request's sortKey. For account id 7 and message id 42 the
     * selection is "messages_7._id = ?" with argument "42". The account must be found, as its id
     * is used without a check.
     */
    private void deleteMessage(Bundle bundle) {
        ExtrasBundle extras = new ExtrasBundle(bundle);
        String arg = String.valueOf(extras.getMessageDbId());
        String[] selectionArgs = { arg };

        ContentStorage storage = (ContentStorage) ApplicationContext.getStorage(ControllerType.STORAGE);

        DatabaseProvider database = DatabaseManager.getDatabase();
        Request r = bundle.getParcelable(Request.class.getName());
        long idd = Long.valueOf(r.getSortKey());
        Account account = database.getAccountDao().findById(idd);
        String selection = new StringBuilder().append("messages").append("_").append(account.getId()).append(".").append("_id = ?").toString();
        database.getMessageDao().deleteMessages(storage, account, selection, selectionArgs, true);
    }

    /**
     * Removes the failed message first, then shows the failure alert with a fresh empty bundle;
     * its OK press runs RefreshAction as registered.
     */
    final void showSendFailure(Bundle bundle) {
        this.deleteMessage(bundle);

        this.controller.showComposeFragment(ScreenId.ALERT_NATIVE_SEND_FAILURE, 0, this.activity.getString(R.string.cannot_send_mail),
            R.string.cannot_send_mail_dialog_ok, 0, new Bundle(), 0);
    }

    /**
     * Removes the failed message, then asks for the password with the account label formatted into
     * the message; unlike showSendFailure it passes the incoming bundle on. OK then runs
     * RefreshAndRestoreAction and CANCEL runs RefreshScreenAction.
     */
    final void requestPassword(Bundle bundle) {
        this.deleteMessage(bundle);

        Request r = bundle.getParcelable(Request.class.getName());
        long id = Long.valueOf(r.getSortKey());

        DatabaseProvider database = DatabaseManager.getDatabase();
        Account account = database.getAccountDao().findById(id);
        this.controller.showComposeFragment(ScreenId.ALERT_EMAIL_ACCOUNT_SETTINGS, R.string.password_required_dialog_title,
            this.activity.getString(R.string.password_required_dialog_message, account.getLabel()), R.string.password_required_dialog_ok,
            R.string.password_required_dialog_cancel, bundle, 0);
    }

    /**
     * Puts the sent-folder dialog in container 0, tagged with the name of ALERT_SENT_FOLDER_SETUP,
     * the ScreenId whose OK and CANCEL tasks are registered above.
     */
    final void showFolderSetup(Bundle bundle) {
        SentFolderDialogFragment frag = SentFolderDialogFragment.newInstance(bundle);
        this.activity.replaceFragment(0, frag, ScreenId.ALERT_SENT_FOLDER_SETUP.name());
    }

    public void clearDialogs() {
        // Dialogs are cleared only by asking the controller to show the compose screen.
        this.controller.showComposeScreen();
    }

    /**
     * sourceName must be the name of a ScreenId constant, and the button is read from the bundle;
     * a pair with no task is ignored. Dialog tasks are run, while service tasks are computed.
     */
    public void onDialogClick(Fragment fragment, String sourceName, Bundle bundle) {
        ScreenId screen = ScreenId.valueOf(sourceName);
        FragmentAction action = FragmentAction.fromBundle(bundle);

        BaseTask task = this.dispatcher.getTask(screen, action);
        if (task != null) {
            task.setArguments(bundle).run();
        }
    }

    /**
     * The status is the operation of the Request stored under Request's class name; a status with
     * no registered task leaves the event unhandled.
     */
    public void onServiceEvent(Bundle bundle) throws StateSavedException {
        Request r = bundle.getParcelable(Request.class.getName());
        RequestStatus status = r.getOperation();
        BaseTask task = this.dispatcher.getTask(status);

        if (task != null) {
            task.setArguments(bundle).compute();
        }
    }

    public void showScreen(ComposeStep step) {
        this.controller.setCurrentStep(step);
    }

    public void dismissProgress() {
        this.activity.hideProgressShowCompose();
    }

    /**
     * Sends nothing once the activity is paused, stopped, destroyed or state-saved; the exception
     * is unchecked, so it propagates to any caller that does not catch it.
     */
    public void onFolderSetupRequest(Bundle bundle) throws StateSavedException {
        LifecycleState state = this.activity.getLifecycleOwner().getState();
        if (state == LifecycleState.STOPPED || state == LifecycleState.DESTROYED || state == LifecycleState.STATE_SAVED || state == LifecycleState.PAUSED) {
            throw new StateSavedException("Activity already has its state saved");
        }
        this.activity.sendNativeRequest(bundle);
    }

    public ComposeController getController() {
        return this.controller;
    }
    
    /**
     * Same lifecycle guard as onFolderSetupRequest, but the bundle is sent as an encrypted
     * message.
     */
    public void dispatchDialog(Bundle bundle) throws StateSavedException {
        LifecycleState state = this.activity.getLifecycleOwner().getState();
        if (state == LifecycleState.STOPPED || state == LifecycleState.DESTROYED || state == LifecycleState.STATE_SAVED || state == LifecycleState.PAUSED) {
            throw new StateSavedException("Activity already has its state saved");
        }
        this.activity.sendEncryptedMessage(bundle);
    }

    /**
     * The toast appears before dispatchDialog checks the lifecycle, so it is still shown when that
     * check throws.
     */
    public void onReadBySwitchedOn(Bundle bundle) throws StateSavedException {
        String msg = this.activity.getString(R.string.msg_server_readby_on);
        this.activity.showToast(msg, Toast.LENGTH_LONG);
        this.dispatchDialog(bundle);
    }

    public void onReadBySwitchedOff(Bundle bundle) throws StateSavedException {
        String msg = this.activity.getString(R.string.msg_server_readby_off);
        this.activity.showToast(msg, Toast.LENGTH_LONG);
        this.dispatchDialog(bundle);
    }

    public void onEnvelopeSent(Bundle bundle) throws StateSavedException {
        LifecycleState state = this.activity.getLifecycleOwner().getState();
        if (state == LifecycleState.STOPPED || state == LifecycleState.DESTROYED || state == LifecycleState.STATE_SAVED || state == LifecycleState.PAUSED) {
            throw new StateSavedException("Activity already has its state saved");
        }
        // After the lifecycle check the controller moves to ENVELOPE_CREATED. The bundle must hold
        // a NativeSendAsyncRequest under BaseRequest's class name, or the cast below fails.
        this.showScreen(ComposeStep.ENVELOPE_CREATED);
        // the message names the account that it was sent with
        bundle.putString("actionItem", ((com.cisco.bce.asyncRequests.NativeSendAsyncRequest) bundle
                .getParcelable(com.cisco.bce.asyncRequests.BaseRequest.class.getName())).getAuth().getUsername());
        // The action message is shown before finish closes the activity.
        this.controller.showActionMessage(R.string.msg_sent_with_creds, bundle);
        this.activity.finish();
    }

    /**
     * Unlike the other callbacks it makes no lifecycle check: it shows a toast and moves the
     * controller back to COMPOSE_MESSAGE.
     */
    public void onOutOfMemory(Bundle bundle) {
        String msg = this.activity.getString(R.string.msg_not_enough_memory);
        this.activity.showToast(msg, Toast.LENGTH_LONG);
        this.controller.advanceToCompose(ComposeStep.COMPOSE_MESSAGE);
    }

    public void onInvalidSession(Bundle bundle) throws StateSavedException {
        LifecycleState state = this.activity.getLifecycleOwner().getState();
        if (state == LifecycleState.STOPPED || state == LifecycleState.DESTROYED || state == LifecycleState.STATE_SAVED || state == LifecycleState.PAUSED) {
            throw new StateSavedException("Activity already has its state saved");
        }
        // After the lifecycle check, the bundle is re-read through ExtrasBundle and handed to the
        // native client.
        ExtrasBundle extras = new ExtrasBundle(bundle);
        this.activity.sendWithNativeClient(extras.getBundle());
    }

    /**
     * Only a successful send changes the screen, showing the compose screen and then the account
     * settings, both from userData; a failed send does nothing here.
     */
    public void handleSendOutcome(boolean sent, Bundle bundle, Bundle userData) {
        if (sent) {
            this.activity.showComposeScreen(userData);
            this.activity.showSettingsForAccount(userData);
        }
    }
}

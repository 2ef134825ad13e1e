package com.cisco.bce.ui;

import android.app.Fragment;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.cisco.bce.R;
import com.cisco.bce.applicationController.ApplicationContext;
import com.cisco.bce.applicationController.BaseBCEActivity;
import com.cisco.bce.applicationController.task.BaseTask;
import com.cisco.bce.applicationController.task.TaskRegistry;
import com.cisco.bce.asyncRequests.ApplyConfigAsyncRequest;
import com.cisco.bce.asyncRequests.BaseRequest;
import com.cisco.bce.asyncRequests.DecryptAsyncRequest;
import com.cisco.bce.asyncRequests.DeleteEmailsAsyncRequest;
import com.cisco.bce.asyncRequests.VerifyConfigAsyncRequest;
import com.cisco.bce.dbObject.Account;
import com.cisco.bce.dbObject.Folder;
import com.cisco.bce.emailclient.util.MailAccountUtils;
import com.cisco.bce.fragment.MessageListFragment;
import com.cisco.bce.fragment.ReadMessageFragment;
import com.cisco.bce.fragment.ScreenId;
import com.cisco.bce.host.ActionModeHost;
import com.cisco.bce.host.FragmentResultCallback;
import com.cisco.bce.model.AndroidEnvelopeContent;
import com.cisco.bce.model.AndroidEnvelopeCover;
import com.cisco.bce.model.Attachment;
import com.cisco.bce.model.Auth;
import com.cisco.bce.model.Request;
import com.cisco.bce.service.ExtrasBundle;
import com.cisco.bce.service.RequestStatus;
import com.cisco.bce.ui.exception.StateSavedException;
import com.cisco.bce.ui.facades.SimpleLandingScreenFacade;
import com.cisco.bce.ui.transitions.LandingScreenFacadeComposeTransition;
import com.cisco.bce.ui.transitions.LandingScreenFacadeErrorTransition;
import com.cisco.bce.ui.transitions.LandingScreenFacadeManageTransition;
import com.cisco.bce.ui.transitions.LandingScreenFacadeMessageDecryptedTransition;
import com.cisco.bce.ui.transitions.LandingScreenFacadeMessageListTransition;
import com.cisco.bce.ui.transitions.LandingScreenFacadeMessageLoginTransition;
import com.cisco.bce.ui.transitions.Transition;
import com.cisco.bce.utils.ActionModeAction;
import com.cisco.bce.utils.FragmentAction;
import com.cisco.bce.vos.ComposeScreenVo;
import com.cisco.bce.vos.SimpleLandingScreenVo;

/**
 * Landing screen: the account's folders and synced secure messages in up to three panes. Glue
 * between the facade, which places the panes, and the vo, which holds the screen state.
 */
public class SimpleLandingScreen extends BaseBCEActivity implements ManageScreenView, FragmentResultCallback, ActionModeHost {

    SimpleLandingScreenFacade facade;
    ComposeScreenVo vo;
    Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        registerTasks();

        final View contentView = getLayoutInflater().inflate(R.layout.landing_screen, null);
        setContentView(contentView);
        facade = new SimpleLandingScreenFacade(this, contentView, getActionBar(), getFragmentManager(), this, this);

        vo = new SimpleLandingScreenVo();
        vo.addListener(facade);

        if (savedInstanceState != null) {
            vo.restoreState(savedInstanceState);
            return;
        }
        final Bundle extras = getIntent().getExtras() != null ? getIntent().getExtras() : new Bundle();
        ExtrasBundle selection = new ExtrasBundle(extras);
        if (selection.getFolderId() == 0) {
            selection.setFolderId(Folder.INBOX.getCode());
        }
        vo.setAccount((Account) extras.getParcelable(Account.class.getName()));
        vo.setFolder(Folder.fromCode(selection.getFolderId()));
        // The first update also loads the navigator (single pane) before the list is shown.
        vo.setLoading(true);
        applyTransition(LandingScreenFacadeMessageListTransition.fromBundle(selection.getBundle()));
        vo.setLoading(false);
    }

    private void registerTasks() {
        TaskRegistry tasks = getTaskRegistry();
        tasks.putTask(ScreenId.LANDING_FRAGMENT, FragmentAction.OK, new ShowLandingFunction(this));
        tasks.putTask(ScreenId.ACCOUNT_FRAGMENT, FragmentAction.FOLDER, new ShowSearchTask(this));
        tasks.putTask(ScreenId.ACCOUNT_FRAGMENT, FragmentAction.ACCOUNT, new ShowSettingsTask(this));
        tasks.putTask(ScreenId.ACCOUNT_FRAGMENT, FragmentAction.SHOW_SETTINGS, new ShowPreferenceTask(this));
        tasks.putTask(ScreenId.ACCOUNT_FRAGMENT, FragmentAction.WELCOME, new ShowWelcomeTask(this));
        tasks.putTask(ScreenId.ACCOUNT_FRAGMENT, FragmentAction.UPDATE, new ShowTitleTask(this));
        tasks.putTask(ScreenId.PASSWORD_FRAGMENT, FragmentAction.OK, new ShowMessageTask(this));
        tasks.putTask(ScreenId.DRAFT_PASSWORD_FRAGMENT, FragmentAction.OK, new ShowMenuTask(this));
        tasks.putTask(ScreenId.CONTENT_FRAGMENT, FragmentAction.CLOSE_MESSAGE, new ShowPaneTask(this));
        tasks.putTask(ScreenId.CONTENT_FRAGMENT, FragmentAction.UPDATE, new HidePaneTask(this));
        tasks.putTask(ScreenId.CONTENT_FRAGMENT, FragmentAction.DELETE, new ShowDeleteDialogAction(this, ScreenId.ALERT_DELETE, 0, R.string.prompt_delete_message, R.string.reply_ok, R.string.reply_cancel, 0));
        tasks.putTask(ScreenId.ALERT_DELETE, FragmentAction.OK, new ClearPanesAction(this));
        tasks.putTask(ScreenId.ALERT_CONFIG_DETECTED, FragmentAction.OK, new ShowDetailTask(this));
        tasks.putTask(ScreenId.ALERT_NOT_REGISTERED, FragmentAction.OK, new ShowListTask(this));
        tasks.putTask(ScreenId.ALERT_SENT_FOLDER_SETUP, FragmentAction.OK, new ClosePaneTask(this));
        tasks.putTask(ScreenId.ALERT_TRASH_FOLDER_SETUP, FragmentAction.OK, new ReloadTask(this));
        tasks.putTask(ScreenId.ALERT_EMAIL_ACCOUNT_SETTINGS, FragmentAction.OK, new ShowLandingTask(this));
        tasks.putTask(ScreenId.ALERT_EMAIL_ACCOUNT_SETTINGS_NO_BACK, FragmentAction.OK, new ReloadPaneTask(this));
        tasks.putTask(ScreenId.PROGRESS_FRAGMENT_AFTER_LOGIN, FragmentAction.CANCEL, new ApplyArgumentsTask(this));
        tasks.putTask(ScreenId.PROGRESS_FRAGMENT_GET_INFO, FragmentAction.CANCEL, new RefreshPaneTask(this));
        tasks.putTask(ScreenId.PROGRESS_FRAGMENT_AFTER_INIT, FragmentAction.CANCEL, new RequestTimeoutTask(this));
        tasks.putTask(ActionModeAction.DELETE, new SetStateTrueTask(this));
        tasks.putTask(Integer.valueOf(R.id.menuCompose), new RefreshListTask((SimpleLandingScreen) this));
        tasks.putTask(Integer.valueOf(R.id.landing_settings_page), new ShowPreferenceAltTask(this));
        tasks.putTask(RequestStatus.EMAIL_GET_INFO, new ReloadTask2(this));
        tasks.putTask(RequestStatus.EMAIL_GET_INFO_FAILURE, new NoConnectionAlertTask(this));
        tasks.putTask(RequestStatus.EMAIL_GET_INFO_SERVER_UNAVAILABLE, new ServerUnavailableAlertTask(this));
        tasks.putTask(RequestStatus.EMAIL_GET_INFO_MESSAGE_DELETED, new MessageDeletedAlertTask(this));
        tasks.putTask(RequestStatus.EMAIL_GET_INFO_BAD_PASSWORD, new AccountPasswordRequiredTask(this));
        tasks.putTask(RequestStatus.EMAIL_GET_INFO_NO_SENT, new SentFolderSetupTask(this));
        tasks.putTask(RequestStatus.DELETE_MESSAGE_NO_SENT, new SentFolderSetupAction(this));
        tasks.putTask(RequestStatus.DELETE_MESSAGE_NO_TRASH, new TrashFolderSetupAction(this));
        tasks.putTask(RequestStatus.DECRYPT, new ShowErrorAction(this));
        tasks.putTask(RequestStatus.CONFIG_DETECTED, new ShowFolderTask(this));
        tasks.putTask(RequestStatus.VERIFY_CONFIG, new ShowStatusAction(this));
        tasks.putTask(RequestStatus.APPLY_CONFIG, new ShowAccountTask(this));
        tasks.putTask(RequestStatus.CONNECTION_FAILURE_FALLBACK, new ResetPanesAction(this));
        tasks.putTask(RequestStatus.BACKEND_FAILURE_FALLBACK, new ClearSelectionAction(this));
        // Each status-to-alert task is given the dialog id, title, message, positive and negative
        // reply ids, and an extra int. Zero means none of that item.
        tasks.putTask(RequestStatus.BAD_PASSWORD, new AlertDialogAction(this, ScreenId.ALERT_BAD_PASSWORD, 0, R.string.PostX_ErrorMessage_2, R.string.reply_ok, 0, 0));
        tasks.putTask(RequestStatus.INVALID_CREDENTIALS, new ConfirmDialogAction(this, ScreenId.ALERT_DEFAULT, 0, R.string.PostX_ErrorMessage_2, R.string.reply_ok, 0, 0));
        tasks.putTask(RequestStatus.SERVER_IS_UNAVAILABLE, new ConfirmActionTask(this, ScreenId.ALERT_DEFAULT, 0, R.string.msg_server_is_unavailable, R.string.reply_ok, 0, 0));
        tasks.putTask(RequestStatus.GENERAL_SDK_FAILURE, new SaveDialogAction(this, ScreenId.ALERT_DEFAULT, 0, R.string.msg_general_sdk_failure, R.string.reply_ok, 0, 0));
        tasks.putTask(RequestStatus.INVALID_RECIPIENT, new RequestDialogAction(this, ScreenId.ALERT_DEFAULT, 0, 0, R.string.reply_ok, 0, 0));
        tasks.putTask(RequestStatus.NOT_REGISTERED, new RequestDialogAltAction(this, ScreenId.ALERT_NOT_REGISTERED, R.string.title_register, R.string.msg_not_registered, R.string.reply_register, R.string.reply_cancel, 0));
        tasks.putTask(RequestStatus.RECIPIENT_NOT_IDENTIFIED, new ShowChoiceDialogAction(this, ScreenId.ALERT_DEFAULT, 0, R.string.PostX_ErrorMessage_21, R.string.reply_ok, 0, 0));
        tasks.putTask(RequestStatus.RECIPIENT_BLOCKED, new ShowCopyDialogAction(this, ScreenId.ALERT_DEFAULT, R.string.recipient_blocked_dialog_title, 0, R.string.reply_ok, 0, 0));
        tasks.putTask(RequestStatus.RECIPIENT_LOCKED, new ShowForwardDialogAction(this, ScreenId.ALERT_DEFAULT, R.string.recipient_locked_dialog_title, 0, R.string.reply_ok, 0, 0));
        tasks.putTask(RequestStatus.RECIPIENT_SUSPENDED, new ShowInfoDialogAction(this, ScreenId.ALERT_DEFAULT, R.string.title_account_suspended, 0, R.string.reply_ok, 0, 0));
        tasks.putTask(RequestStatus.RECIPIENT_NOT_ACTIVATED, new ShowMoveDialogAction(this, ScreenId.ALERT_DEFAULT, 0, R.string.PostX_ErrorMessage_19, R.string.reply_ok, 0, 0));
        tasks.putTask(RequestStatus.PASSWORD_EXPIRED, new ShowNoticeDialogAction(this, ScreenId.ALERT_DEFAULT, 0, R.string.msg_password_expired, R.string.reply_ok, 0, 0));
        tasks.putTask(RequestStatus.MEMORY_FAILURE, new ShowReplyDialogAction(this, ScreenId.ALERT_DEFAULT, 0, R.string.msg_not_enough_memory, R.string.reply_ok, 0, 0));
        tasks.putTask(RequestStatus.CONNECTION_FAILURE, new ShowWarningDialogAction(this, ScreenId.ALERT_DEFAULT, 0, R.string.msg_no_connection, R.string.reply_ok, 0, 0));
        tasks.putTask(RequestStatus.BACKEND_FAILURE, new ShowRequestAction(this, ScreenId.ALERT_DEFAULT, 0, R.string.msg_unavailable_access_to_backend, R.string.reply_ok, 0, 0));
        tasks.putTask(RequestStatus.ENVELOPE_LOCKED, new ShowLockedEnvelopeAction(this, ScreenId.ALERT_DEFAULT, R.string.envelope_locked_dialog_title, 0, R.string.reply_ok, 0, 0));
        tasks.putTask(RequestStatus.BAD_ENVELOPE_CONFIG, new ShowCodeDialogAction(this, ScreenId.ALERT_DEFAULT, 0, 0, R.string.reply_ok, 0, 0));
    }

    // ---- screen lifecycle and callbacks

    @Override
    public void onFragmentResult(Fragment fragment, String screenId, Bundle bundle) {
        final BaseTask task = getTaskRegistry().getTask(ScreenId.valueOf(screenId), FragmentAction.fromBundle(bundle));
        if (task != null) runTask(task, bundle);
    }

    /** The registered tasks do their work in run or in compute, and leave the other empty. */
    private void runTask(BaseTask task, Bundle arguments) {
        task.setArguments(arguments).run();
        try {
            task.compute();
        } catch (StateSavedException e) {
            ApplicationContext.getAppComponent().onMessage(SimpleLandingScreen.class.getName() + ".runTask: " + e.getMessage());
        }
    }

    /** The list's action mode: the task registered for the action gets the screen state and the checked UIDs; the mode then ends. */
    @Override
    public void onActionStarted(ActionMode mode, Bundle actionPayLoad) {
        final BaseTask task = getTaskRegistry().getTask(ActionModeAction.fromBundle(actionPayLoad));
        if (task == null) return;
        final Bundle args = vo.getState();
        args.putLongArray("checkedItemsUIds", ((MessageListFragment) getFragmentManager()
                .findFragmentByTag(ScreenId.LANDING_FRAGMENT.name())).getCheckedItemsUIds());
        task.setArguments(args).call();
        mode.finish();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.landing_page_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final BaseTask task = getTaskRegistry().getTask(Integer.valueOf(item.getItemId()));
        if (task != null) {
            runTask(task, vo.getState());
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        facade.onComplete();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        ((SimpleLandingScreenVo) vo).saveState(outState);
    }

    @Override
    public String getScreenId() {
        return ScreenId.LANDING_FRAGMENT.name();
    }

    @Override
    public void recreateView() {
        recreate();
    }

    public void applyTransition(Transition transition) {
        vo.setTransition(transition);
        vo.refresh();
    }

    // ---- ManageScreenView

    @Override
    public void showAccount(Account account) {
        Bundle bundle = new Bundle();
        bundle.putLong("accountId", account.getId());
        bundle.putLong("folderId", Folder.INBOX.getCode());
        applyTransition(LandingScreenFacadeMessageListTransition.fromBundle(bundle));
    }

    /**
     * Runs the task registered for the request status in the extras; a result that arrives after
     * the state was saved is dropped.
     */
    @Override
    public void restoreState(Bundle extras) {
        try {
            super.restoreState(extras);
        } catch (StateSavedException e) {
            ApplicationContext.getAppComponent().onMessage(SimpleLandingScreen.class.getName() + ".restoreState: " + e.getMessage());
        }
    }

    /** A request's result from the service runs the task registered for its status. */
    @Override
    public void deliver(Bundle extras) throws StateSavedException {
        super.restoreState(extras);
    }

    @Override
    public void postRunnable(Runnable runnable) {
        handler.post(runnable);
    }

    public void startIntent(Intent intent) {
        startActivity(intent);
    }

    public void startIntentForResult(Intent intent, int requestCode) {
        startActivityForResult(intent, requestCode);
    }

    public void executeRequest(Bundle request) {
        startRequest(request);
    }

    public void resetScreenState() {
        vo.setMessage(null);
        vo.setCover(null);
        vo.setContent(null);
        vo.setHint(null);
    }

    public void navigateBack() {
        finish();
    }

    public int getDomainHash() {
        Account account = vo.getAccount();
        return account == null ? 0 : account.getEmailAddress().hashCode();
    }

    // ---- messages

    /** Opens the tapped message: its password screen, or first its envelope from the server. */
    void prepareAccountFromMessage(Bundle args) {
        applyTransition(LandingScreenFacadeMessageLoginTransition.fromBundle(args));
    }

    /** The fetched envelope of a message arrived: its password screen is shown. */
    void handleRequestType(Bundle args) {
        facade.showAccount(args);
    }

    void sendEnvelope(Bundle args) {
        final Request request = args.getParcelable(Request.class.getName());
        request.setOperation(RequestStatus.DECRYPT);
        final DecryptAsyncRequest decrypt = new DecryptAsyncRequest();
        decrypt.setRequest(request);
        decrypt.setAuth((Auth) args.getParcelable(Auth.class.getName()));
        applyTransition(new com.cisco.bce.ui.transitions.LandingScreenFacadeProgressTransition());
        handler.post(new DecryptPollTask(this, decrypt));
    }

    void showDecryptedMessage(Bundle args) {
        applyTransition(LandingScreenFacadeMessageDecryptedTransition.fromBundle(args));
    }

    void forwardToContentFragment(Bundle args) {
        facade.showSettings(args);
    }

    void resetContentAndList(Bundle args) {
        removeRightScreen();
        applyTransition(LandingScreenFacadeMessageListTransition.fromBundle(args));
    }

    void removeRightScreen() {
        resetScreenState();
        facade.collapseHolder();
    }

    void confirmDelete(Bundle args) {
        showDialogSafe(ScreenId.ALERT_DELETE, 0, R.string.prompt_delete_message, R.string.reply_ok, R.string.reply_cancel, args);
    }

    /** Deletes the messages of the arguments (checked UIDs, or the one open message) on the server. */
    void deleteCheckedMessages(Bundle args) {
        final Request request = new Request();
        request.setOperation(RequestStatus.DELETE_MESSAGE);
        final DeleteEmailsAsyncRequest deleteRequest = new DeleteEmailsAsyncRequest();
        deleteRequest.setRequest(request);
        startRequest(deleteRequest.toBundle(args));
    }

    void clearSelection(Bundle args) {
        removeRightScreen();
    }

    public void saveAttachment(Attachment attachment) {
        final Fragment fragment = getFragmentManager().findFragmentByTag(ScreenId.CONTENT_FRAGMENT.name());
        if (fragment instanceof ReadMessageFragment) {
            ((ReadMessageFragment) fragment).saveAttachment(attachment);
        }
    }

    // ---- compose, folders, settings

    void composeNewMessage() {
        applyTransition(new LandingScreenFacadeComposeTransition(vo.getAccount(), vo.getFolder()));
    }

    void showComposeScreen(Bundle args) {
        Intent intent = createIntent(LandscapeCompose.class);
        intent.putExtras(args);
        startActivity(intent);
    }

    void openMessageFolder(Bundle args) {
        applyTransition(LandingScreenFacadeMessageListTransition.fromBundle(args));
    }

    void openManageScreen(Bundle args) {
        applyTransition(LandingScreenFacadeManageTransition.fromBundle(args));
    }

    void openAddAccount(Bundle args) {
        startActivity(new Intent().setClassName(this, "com.cisco.bce.ui.AddAccountPickServiceScreen"));
    }

    void openEmailClient(Bundle args) {
        final Account account = args.getParcelable(Account.class.getName());
        startActivity(MailAccountUtils.createAccountSettingsIntent(this, account));
    }

    void openAdvancedSettings(Bundle args) {
        final Intent intent = new Intent().setClassName(this, "com.cisco.bce.ui.AdvancedSettingsScreen");
        intent.putExtras(args);
        startActivity(intent);
    }

    void openAdvancedSettingsForImapSync(Bundle args) {
        args.putBoolean("START_IMAP_FOLDER_SYNC", true);
        openAdvancedSettings(args);
    }

    void openUrl(Bundle args) {
        Request request = args.getParcelable(Request.class.getName());
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(request.getPayload())));
    }

    void restoreState3(Bundle args) {
        removeRightScreen();
    }

    void handleCloseRequest(Bundle args) {
        removeRightScreen();
        facade.onComplete();
    }

    // ---- configuration carried in an envelope

    void showConfigPrompt(Bundle args) throws StateSavedException {
        showDialog(ScreenId.ALERT_CONFIG_DETECTED, 0, R.string.prompt_apply_config, R.string.reply_ok, R.string.reply_cancel, args);
    }

    void verifyConfig(Bundle args) {
        final AndroidEnvelopeCover cover = args.getParcelable(AndroidEnvelopeCover.class.getName());
        final Request request = args.getParcelable(Request.class.getName());
        request.setOperation(RequestStatus.VERIFY_CONFIG);
        // The thread topic goes into the request query; applyConfig reads it back as the session id.
        request.setQuery(cover.getThreadTopic());
        final VerifyConfigAsyncRequest verify = new VerifyConfigAsyncRequest();
        verify.setAuth((Auth) args.getParcelable(Auth.class.getName()));
        verify.setRequest(request);
        verify.setCover(cover);
        verify.setContent((AndroidEnvelopeContent) args.getParcelable(AndroidEnvelopeContent.class.getName()));
        startRequest(verify.toBundle());
    }

    void applyConfig(Bundle args) {
        final VerifyConfigAsyncRequest verify = args.getParcelable(BaseRequest.class.getName());
        final Request request = args.getParcelable(Request.class.getName());
        final ApplyConfigAsyncRequest apply = new ApplyConfigAsyncRequest();
        apply.setSessionId(request.getQuery());
        apply.setAuth(verify.getAuth());
        request.setOperation(RequestStatus.APPLY_CONFIG);
        apply.setRequest(request);
        apply.setCover(verify.getCover());
        apply.setContent(verify.getContent());
        startRequest(apply.toBundle());
    }

    void onConfigApplied(Bundle args) throws StateSavedException {
        showDialog(ScreenId.ALERT_CONFIG_APPLIED, 0, R.string.msg_config_applied, R.string.reply_ok, 0, args);
        facade.refreshScreen();
    }

    // ---- errors and dialogs

    void showErrorMessage(String message) throws StateSavedException {
        applyTransition(LandingScreenFacadeErrorTransition.ofError(message));
    }

    void showNoConnectionError() throws StateSavedException {
        showDialog(ScreenId.ALERT_CONNECTION_FAILURE, 0, R.string.msg_no_connection, R.string.reply_ok, 0, new Bundle());
    }

    void showBackendError() throws StateSavedException {
        showDialog(ScreenId.ALERT_DEFAULT, 0, R.string.msg_unavailable_access_to_backend, R.string.reply_ok, 0, new Bundle());
    }

    void showDialogAndRetry(ScreenId screenId, int iconResId, int messageResId, int positiveResId, int negativeResId, Bundle args) throws StateSavedException {
        removeRightScreen();
        showDialog(screenId, iconResId, messageResId, positiveResId, negativeResId, args);
    }

    void showRequestDialog(ScreenId screenId, int iconResId, int messageResId, int positiveResId, int negativeResId, Bundle args) throws StateSavedException {
        showDialog(screenId, iconResId, messageResId, positiveResId, negativeResId, args);
    }

    void showFolderSetupDialog(ScreenId screenId, int titleResId, int messageResId, int positiveResId, int negativeResId, Bundle args) {
        showAlertDialog(screenId, 0, titleResId, getString(messageResId), positiveResId, negativeResId, args);
    }
}

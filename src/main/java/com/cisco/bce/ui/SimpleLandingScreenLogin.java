/*
 * Drives one screen that opens an encrypted message: it reads the launching intent, starts
 * background requests, and turns their results into screen changes. All screen data lives in a
 * single vo, and the facade is added to it as a listener, so every vo reload repaints the screen.
 * Replies come back through deliver, dialog buttons through onFragmentResult, and menu items
 * through onOptionsItemSelected; each one looks up a task in the registry that
 * registerDialogHandlers fills. Lifecycle callbacks record the current state in the vo. Methods
 * that would change the screen throw StateSavedException once that state is PAUSED, STOPPED,
 * STATE_SAVED or DESTROYED. onCreate must run registerDialogHandlers, setUpView and bindFacade
 * before any other method touches the vo.
 */
package com.cisco.bce.ui;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Fragment;
import android.app.TaskStackBuilder;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.cisco.bce.R;
import com.cisco.bce.applicationController.ApplicationContext;
import com.cisco.bce.applicationController.BaseBCEActivity;
import com.cisco.bce.applicationController.task.BaseTask;
import com.cisco.bce.asyncRequests.ApplyConfigAsyncRequest;
import com.cisco.bce.asyncRequests.BaseRequest;
import com.cisco.bce.asyncRequests.CheckRegistrationRequest;
import com.cisco.bce.asyncRequests.DecryptAsyncRequest;
import com.cisco.bce.asyncRequests.DeleteEmailsAsyncRequest;
import com.cisco.bce.asyncRequests.GetEmailInfoAsyncRequest;
import com.cisco.bce.asyncRequests.RetrieveMetaDataAsyncRequest;
import com.cisco.bce.asyncRequests.VerifyConfigAsyncRequest;
import com.cisco.bce.dbObject.Account;
import com.cisco.bce.dbObject.Folder;
import com.cisco.bce.dbObject.Message;
import com.cisco.bce.db.DatabaseManager;
import com.cisco.bce.emailclient.util.MailAccountUtils;
import com.cisco.bce.fragment.LoginFragment;
import com.cisco.bce.fragment.ReadMessageFragment;
import com.cisco.bce.fragment.ScreenId;
import com.cisco.bce.host.FragmentResultCallback;
import com.cisco.bce.model.AndroidEnvelopeContent;
import com.cisco.bce.model.AndroidEnvelopeCover;
import com.cisco.bce.model.Attachment;
import com.cisco.bce.model.Auth;
import com.cisco.bce.model.Request;
import com.cisco.bce.service.RequestStatus;
import com.cisco.bce.startup.CallHomeStep;
import com.cisco.bce.ui.exception.StateSavedException;
import com.cisco.bce.ui.facades.LoginScreenFacade;
import com.cisco.bce.ui.facades.SimpleLandingScreenLoginFacade;
import com.cisco.bce.ui.host.ActivityHost;
import com.cisco.bce.ui.compose2.ScreenState;
import com.cisco.bce.ui.transitions.LandingScreenLoginFacadeErrorTransition;
import com.cisco.bce.ui.transitions.LandingScreenLoginFacadeMessageDecryptedTransition;
import com.cisco.bce.ui.transitions.LandingScreenLoginFacadeMessageLoginTransition;
import com.cisco.bce.ui.transitions.Transition;
import com.cisco.bce.utils.DeviceInfo;
import com.cisco.bce.utils.FragmentAction;
import com.cisco.bce.vos.LandingScreenLoginVo;
import com.cisco.bce.vos.SimpleLandingScreenLoginVo;

import java.io.IOException;
import java.util.UUID;

import org.apache.commons.lang.exception.ExceptionUtils;

/**
 * Acts as glue between facade and vo
 */
public class SimpleLandingScreenLogin extends BaseBCEActivity implements FragmentResultCallback, ActivityHost// NO_UCD
{
	/**
	 * Strategy chosen in onCreate from the intent extras; when it stays null, onCreate skips all
	 * intent processing.
	 */
	LandingScreenListener loginStrategy;
	/**
	 * Shared screen model. bindFacade creates it, so every method that reads it throws
	 * IllegalStateException if called before that.
	 */
	LandingScreenLoginVo vo;
	/**
	 * Created once by setUpView and never replaced; onBackPressed falls back to the default
	 * behaviour while it is null.
	 */
	private LoginScreenFacade facade;
	/**
	 * Attachment held while the storage permission dialog is open, so onRequestPermissionsResult
	 * can still save it; it is also kept across recreation under "attachFile".
	 */
	private Attachment attachment;

	/**
	 * Created with the activity, so posted tasks run later on the activity's thread rather than
	 * inside the calling method.
	 */
	Handler handler = new Handler();

	/**
	 * Reads the Account parcelable from the arguments and opens that account's settings screen
	 * through MailAccountUtils.
	 */
	final void openEmailClient(Bundle arguments)
	{
		final Account account = arguments.getParcelable(Account.class.getName());
		startActivity(MailAccountUtils.createAccountSettingsIntent(this, account));
	}

	/**
	 * Puts the vo into progress mode, clearing content and error, then starts a delete request.
	 * The Request is created fresh, so only its DELETE_MESSAGE operation comes from here; the rest
	 * is merged in from the given arguments by toBundle. Replies with the DELETE_MESSAGE statuses
	 * are routed to the tasks registered for them.
	 */
	final void deleteEmails(Bundle arguments)
	{
		if (vo==null)throw new IllegalStateException ("Vo isn't present");

		updateVo (vo.getAccount(), vo.getFolder(), vo.getAuth(), vo.getRequest(), vo.getMessage(), vo.getEnvelopeCover(), null, null, true);

		// refresh request object
		final Request request = new Request();

		request.setOperation(RequestStatus.DELETE_MESSAGE);

		final DeleteEmailsAsyncRequest deleteRequest = new DeleteEmailsAsyncRequest();
		deleteRequest.setRequest(request);

		startRequest(deleteRequest.toBundle(arguments));
	}

	/**
	 * Inflates a new content view each time, but builds the facade only while it is null, so a
	 * later call from recreateView keeps the existing facade. The action bar must exist, because
	 * both home-button calls dereference it.
	 */
	@SuppressLint ("InflateParams")
	private void setUpView()
	{
		final View contentView = getLayoutInflater().inflate (R.layout.clear_layout, null);
		if (facade==null)
		{
			facade = new SimpleLandingScreenLoginFacade (this, contentView, getActionBar(), getFragmentManager(), getResources(), this);
		}
		setContentView(contentView);
		getActionBar().setHomeButtonEnabled(true);
		getActionBar().setDisplayHomeAsUpEnabled(true);
	}

	/**
	 * Marks the Request found in the bundle as EMAIL_GET_INFO and posts a WaitForEmailInfoTask
	 * instead of starting the request directly. Because of the post, the work runs only after the
	 * current call, such as onCreate, has returned. The bundle must contain a Request, or the
	 * operation setter throws NullPointerException.
	 */
	private void getEmailInfo (Bundle data)
	{
		final Request request = (Request) data.getParcelable(Request.class.getName());
		request.setOperation(RequestStatus.EMAIL_GET_INFO);

		final GetEmailInfoAsyncRequest getEmailInfoRequest = new GetEmailInfoAsyncRequest();
		getEmailInfoRequest.setRequest(request);

		handler.post(new WaitForEmailInfoTask (this, getEmailInfoRequest, data));
	}

	/**
	 * Requires setUpView to have built the facade. Creates a SimpleLandingScreenLoginVo only when
	 * none exists, so a second call keeps the old vo and its data, then registers the facade as a
	 * listener on it.
	 */
	private void bindFacade()
	{
		final LoginScreenFacade facadeRef = facade;

		if (facadeRef==null)throw new IllegalStateException ("Facade is null");

		LandingScreenLoginVo voRef = vo;

		if (voRef==null)
		{
			vo = voRef = new SimpleLandingScreenLoginVo();
		}

		voRef.addListener(facadeRef);
	}

	/**
	 * Same as openAdvancedSettings, but first sets START_IMAP_FOLDER_SYNC to true in the caller's
	 * own bundle, which is changed in place.
	 */
	final void openAdvancedSettingsWithSync (Bundle bundle)
	{
		final Intent intent = new Intent(this, AdvancedSettingsScreen.class);
		bundle.putBoolean ("START_IMAP_FOLDER_SYNC", true);
		intent.putExtras (bundle);
		startActivity(intent);
	}

	/**
	 * Fills the task registry, which has three kinds of key: a ScreenId with a FragmentAction for
	 * dialog buttons, a RequestStatus for request replies, and an Integer for menu items. The
	 * Integer key android.R.id.home matches the lookup in onOptionsItemSelected, which boxes the
	 * item id the same way. Registration must happen before the first fragment result, reply or
	 * menu press arrives, which is why onCreate calls this first.
	 */
	@SuppressLint("InlinedApi")
	private void registerDialogHandlers()
	{
   		getTaskRegistry().putTask( ScreenId.ALERT_NO_CONNECTION, FragmentAction.OK, new LoginBackPressTask (this));
		getTaskRegistry().putTask(Integer.valueOf(android.R.id.home), new LoginCallable (this));
		getTaskRegistry().putTask(ScreenId.ALERT_DEFAULT,FragmentAction.OK,new EmptyTask (this));
		getTaskRegistry().putTask(ScreenId.PASSWORD_FRAGMENT,FragmentAction.OK,new ScreenRefreshTask (this));
		getTaskRegistry().putTask(ScreenId.PASSWORD_FRAGMENT,FragmentAction.FORGOT_PASSWORD,new ForgotPasswordTask (this));
		getTaskRegistry().putTask(ScreenId.PASSWORD_FRAGMENT,FragmentAction.NEW_USER,new CheckRegistrationStatusTask (this));
		getTaskRegistry().putTask(ScreenId.CONTENT_FRAGMENT,FragmentAction.DELETE,new DeleteConfirmTask (this));
		getTaskRegistry().putTask(ScreenId.CONTENT_FRAGMENT,FragmentAction.DELETE_WITH_SYNC,new DeleteWithSyncConfirmTask2 (this));
		getTaskRegistry().putTask(ScreenId.CONTENT_FRAGMENT,FragmentAction.DELETE_WARN,new DeleteRestoreWarningTask (this));
		getTaskRegistry().putTask(ScreenId.CONTENT_FRAGMENT,FragmentAction.DELETE_WARN_WITH_SYNC,new DeleteWithSyncConfirmTask (this));
		getTaskRegistry().putTask(ScreenId.ALERT_DELETE_WITH_SYNC, FragmentAction.OK, new ProcessArgumentsTask (this));
		getTaskRegistry().putTask(ScreenId.CONTENT_FRAGMENT,FragmentAction.CLOSE_MESSAGE, new RefreshTask (this));
		getTaskRegistry().putTask(ScreenId.CONTENT_FRAGMENT,FragmentAction.OVERWRITE, new OverwriteConfirmTask (this));
		getTaskRegistry().putTask(ScreenId.ALERT_CONFIG_DETECTED, FragmentAction.OK, new ApplyFilterTask (this));
		getTaskRegistry().putTask(ScreenId.ALERT_DELETE, FragmentAction.OK, new ApplyOptionsTask (this));
		getTaskRegistry().putTask(RequestStatus.DELETE_MESSAGE,new ApplyOptionsCallable(this));
		getTaskRegistry().putTask(RequestStatus.DELETE_MESSAGE_FAILURE,new TrialValidationFailedTask (this));
		getTaskRegistry().putTask(RequestStatus.DELETE_MESSAGE_BAD_PASSWORD,new AccountSettingsTask (this));
		getTaskRegistry().putTask(RequestStatus.DELETE_MESSAGE_NO_SENT,new SentFolderSetupFailedTask (this));
		getTaskRegistry().putTask(RequestStatus.DELETE_MESSAGE_NO_TRASH,new TrashFolderSetupTask (this));
		getTaskRegistry().putTask(ScreenId.ALERT_SENT_FOLDER_SETUP, FragmentAction.OK, new BackAndShowTask (this));
		getTaskRegistry().putTask(ScreenId.ALERT_SENT_FOLDER_SETUP, FragmentAction.CANCEL, new DismissTask (this));
		getTaskRegistry().putTask(ScreenId.ALERT_TRASH_FOLDER_SETUP, FragmentAction.OK, new ApplyLoginTask (this));
		getTaskRegistry().putTask(ScreenId.ALERT_EMAIL_ACCOUNT_SETTINGS_NO_BACK, FragmentAction.OK, new ShowSyncTask (this));
		getTaskRegistry().putTask(ScreenId.ALERT_OVERWRITE, FragmentAction.OK, new ShowProgressTask (this));
		getTaskRegistry().putTask(ScreenId.ALERT_NOT_REGISTERED, FragmentAction.OK, new ShowErrorTask (this));
		getTaskRegistry().putTask(ScreenId.PROGRESS_FRAGMENT_AFTER_LOGIN, FragmentAction.CANCEL, new TimeoutNotifyTask (this));
		getTaskRegistry().putTask( RequestStatus.BAD_PASSWORD, new BadPasswordAlertTask (this, ScreenId.ALERT_BAD_PASSWORD, 0, R.string.PostX_ErrorMessage_2, R.string.reply_ok, 0, 0));
		getTaskRegistry().putTask( RequestStatus.SERVER_IS_UNAVAILABLE, new ServerIsUnavailableAlertTask (this, ScreenId.ALERT_DEFAULT, 0, R.string.msg_server_is_unavailable, R.string.reply_ok, 0, 0));
		getTaskRegistry().putTask( RequestStatus.GENERAL_SDK_FAILURE, new GeneralSdkFailureAlertTask (this, ScreenId.ALERT_DEFAULT, 0, R.string.msg_general_sdk_failure, R.string.reply_ok, 0, 0));
		getTaskRegistry().putTask(RequestStatus.GENERAL_SDK_FAILURE_FALLBACK, new SdkFailureTask (this));
		getTaskRegistry().putTask( RequestStatus.INVALID_CREDENTIALS, new InvalidCredentialsAlertTask (this, ScreenId.ALERT_DEFAULT, 0, R.string.PostX_ErrorMessage_2, R.string.reply_ok, 0, 0));
		getTaskRegistry().putTask( RequestStatus.INVALID_RECIPIENT, new InvalidRecipientAlertTask (this, ScreenId.ALERT_DEFAULT, 0, 0, R.string.reply_ok, 0, 0));
		getTaskRegistry().putTask( RequestStatus.NOT_REGISTERED, new NotRegisteredAlertTask (this, ScreenId.ALERT_NOT_REGISTERED, R.string.title_register, R.string.msg_not_registered, R.string.reply_register, R.string.reply_cancel, ScreenState.LOGIN_SCREEN.ordinal()));
		getTaskRegistry().putTask( RequestStatus.RECIPIENT_NOT_IDENTIFIED, new RecipientNotIdentifiedAlertTask (this, ScreenId.ALERT_DEFAULT, 0, R.string.PostX_ErrorMessage_21, R.string.reply_ok, 0, 0));
		getTaskRegistry().putTask( RequestStatus.RECIPIENT_BLOCKED, new ReconnectRequestTask (this, ScreenId.ALERT_DEFAULT, R.string.recipient_blocked_dialog_title, 0, R.string.reply_ok, 0, 0));
		getTaskRegistry().putTask( RequestStatus.RECIPIENT_LOCKED, new RefreshRequestTask (this, ScreenId.ALERT_DEFAULT, R.string.recipient_locked_dialog_title, 0, R.string.reply_ok, 0, 0));
		getTaskRegistry().putTask( RequestStatus.RECIPIENT_SUSPENDED, new ReplyHandlerA (this, ScreenId.ALERT_DEFAULT, R.string.title_account_suspended, 0, R.string.reply_ok, 0, 0));
		getTaskRegistry().putTask( RequestStatus.RECIPIENT_NOT_ACTIVATED, new ReplyHandlerB (this, ScreenId.ALERT_DEFAULT, 0, R.string.PostX_ErrorMessage_19, 	R.string.reply_ok, 0, 0));
		getTaskRegistry().putTask( RequestStatus.PASSWORD_EXPIRED, new ReplyHandlerC (this, ScreenId.ALERT_DEFAULT, 0, R.string.msg_password_expired, R.string.reply_ok, 0, 0));
		getTaskRegistry().putTask( RequestStatus.MEMORY_FAILURE, new ReplyHandlerD (this, ScreenId.ALERT_DEFAULT, 0, R.string.msg_not_enough_memory, R.string.reply_ok, 0, 0));
		getTaskRegistry().putTask(RequestStatus.MEMORY_FAILURE_FALLBACK, new NotEnoughMemoryAlert(this));
		getTaskRegistry().putTask(com.cisco.bce.service.RequestStatus.ACCESS_DENIED_FALLBACK, new AccessDeniedAlert(this));
		getTaskRegistry().putTask( RequestStatus.CONNECTION_FAILURE, new ReplyHandlerE (this, ScreenId.ALERT_DEFAULT, 0, R.string.msg_no_connection, R.string.reply_ok, 0, 0));
		getTaskRegistry().putTask( RequestStatus.BACKEND_FAILURE, new ReplyHandlerF (this, ScreenId.ALERT_DEFAULT, 0, R.string.msg_unavailable_access_to_backend, R.string.reply_ok, 0, 0));
		getTaskRegistry().putTask( RequestStatus.ENVELOPE_LOCKED, new LockedEnvelopeAlert(this, ScreenId.ALERT_DEFAULT, R.string.envelope_locked_dialog_title, 0, R.string.reply_ok, 0, 0));
		getTaskRegistry().putTask( RequestStatus.ENVELOPE_EXPIRED, new ReplyHandlerG (this, ScreenId.ALERT_DEFAULT, R.string.envelope_expired_dialog_title, 0, R.string.reply_ok, 0, 0));
		getTaskRegistry().putTask( RequestStatus.BAD_ENVELOPE_CONFIG, new ReplyHandlerH (this, ScreenId.ALERT_DEFAULT, 0, 0, R.string.reply_ok, 0, 0));
		getTaskRegistry().putTask( RequestStatus.VERIFY_INVALID_PARAMETERS, new ReplyHandlerI (this, ScreenId.ALERT_DEFAULT, 0, 0, R.string.reply_ok, 0, 0));
		getTaskRegistry().putTask( RequestStatus.VERIFY_INVALID_SIGNATURE, new ReplyHandlerJ (this, ScreenId.ALERT_DEFAULT, 0, 0, R.string.reply_ok, 0, 0));
		getTaskRegistry().putTask( RequestStatus.VERIFY_REQUEST_FAILED, new ReplyHandlerK (this, ScreenId.ALERT_DEFAULT, 0, R.string.msg_verification_not_passed, R.string.reply_ok, 0, 0));
		// Statuses used by the decrypt, metadata, config and registration requests started in this
		// class; deliver sends each reply to the entry whose key matches the operation of its
		// Request.
		getTaskRegistry().putTask( RequestStatus.DECRYPT, new ShowDecryptedMessageTask (this));
		getTaskRegistry().putTask( RequestStatus.CONNECTION_FAILURE_FALLBACK, new NetworkUnavailableAlert(this));
		getTaskRegistry().putTask( RequestStatus.BACKEND_FAILURE_FALLBACK, new BackendUnavailableAlert(this));
		getTaskRegistry().putTask( RequestStatus.RETRIEVE_META_DATA, new LoadEnvelopeTask (this));
		getTaskRegistry().putTask( RequestStatus.CONFIG_DETECTED, new ShowDecryptedWithConfigTask (this));
		getTaskRegistry().putTask( RequestStatus.VERIFY_CONFIG, new ApplyConfigTask (this));
		getTaskRegistry().putTask( RequestStatus.APPLY_CONFIG, new ConfigAppliedTask (this));
		getTaskRegistry().putTask( RequestStatus.CHECK_REGISTRATION_STATUS, new CheckRegistrationTask (this));
		getTaskRegistry().putTask( RequestStatus.EMAIL_GET_INFO, new LoginTransitionTask (this));
		getTaskRegistry().putTask( RequestStatus.EMAIL_GET_INFO_FAILURE, new NoConnectionAlert(this));
		getTaskRegistry().putTask( RequestStatus.EMAIL_GET_INFO_SERVER_UNAVAILABLE, new ServerUnavailableAlert(this));
		getTaskRegistry().putTask( RequestStatus.EMAIL_GET_INFO_MESSAGE_DELETED, new MessageDeletedAlert(this));
		getTaskRegistry().putTask( RequestStatus.EMAIL_GET_INFO_BAD_PASSWORD, new PasswordRequiredAlert(this));
		getTaskRegistry().putTask( RequestStatus.EMAIL_GET_INFO_NO_SENT, new SentFolderSetupAlert(this));
		// The account-settings alert has separate tasks for OK and CANCEL, so each button is
		// handled on its own.
		getTaskRegistry().putTask( ScreenId.ALERT_EMAIL_ACCOUNT_SETTINGS, FragmentAction.OK, new BackAndResetTask (this));
		getTaskRegistry().putTask( ScreenId.ALERT_EMAIL_ACCOUNT_SETTINGS, FragmentAction.CANCEL, new DismissScreenRunnable (this));
	}

	/**
	 * Opens the advanced settings screen and passes the caller's bundle through as extras,
	 * unchanged.
	 */
	final void openAdvancedSettings (Bundle bundle)
	{
		final Intent intent = new Intent(this, AdvancedSettingsScreen.class);
		intent.putExtras (bundle);
		startActivity(intent);
	}

	/**
	 * Converts the fragment's screen id string back into a ScreenId and reads the pressed action
	 * from the bundle. If a task is registered for that pair, it runs with the bundle as its
	 * arguments; otherwise the result is dropped.
	 */
	@Override
	public void onFragmentResult(Fragment fragment, String screenId, Bundle bundle)
	{
		final ScreenId id = ScreenId.valueOf(screenId);
		final BaseTask task = getTaskRegistry().getTask( id, FragmentAction.fromBundle(bundle));
		if (task!=null) task.setArguments (bundle).run();
	}

	/**
	 * Starts a metadata request for the inbox, tagged with a fresh random UUID and the signature
	 * URI as a string. If startRequest returns false, a RetrieveMetaDataTask is posted to run
	 * after 100 ms with the same signature and arguments.
	 */
	public void retrieveMetaData(Uri signature, Bundle arguments) throws IOException {

        if (!startRequest(RetrieveMetaDataAsyncRequest.createBundle (arguments, Folder.INBOX, signature.toString(), UUID.randomUUID().toString(), RequestStatus.RETRIEVE_META_DATA))) {

            postDelayed(new RetrieveMetaDataTask(this, signature, arguments), 100L);
        }
    }

	/**
	 * Overwrites all nine vo fields at once and then reloads, so any argument passed as null
	 * clears that field. For example, showError passes only the error text, which leaves account,
	 * request, cover and content empty.
	 */
	public void updateVo (Account account, Folder folder, Auth auth, Request request, Message message, AndroidEnvelopeCover cover, AndroidEnvelopeContent content, String error, boolean progress)
	{
		LandingScreenLoginVo voRef = vo;
		if (voRef==null)
		{
			throw new IllegalStateException ("Vo isn't present");
		}

		voRef.setAccount(account);
		voRef.setFolder(folder);
		voRef.setAuth(auth);
		voRef.setRequest (request);
		voRef.setMessage (message);
		voRef.setEnvelopeCover (cover);
		voRef.setEnvelopeContent(content);
		voRef.setError(error);
		voRef.setProgressShown(progress);

		voRef.reload();
	}

	/**
	 * On API 23 and later without READ_EXTERNAL_STORAGE, the attachment is stored and the
	 * permission is requested with code 102, which onRequestPermissionsResult checks for. On API
	 * 22, or when the permission is already granted, the attachment goes straight to the content
	 * fragment. The attachment is saved only if that fragment is a ReadMessageFragment.
	 */
	@SuppressLint("NewApi")
	public void saveAttachment(Attachment attachFile)
	{
		if (Build.VERSION.SDK_INT >= 23 && checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
			attachment = attachFile;
			requestPermissions (
					new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
					102);
		}
		else {
			final Fragment fragment = getFragmentManager().findFragmentByTag(ScreenId.CONTENT_FRAGMENT.name());
			if (fragment instanceof ReadMessageFragment)
				((ReadMessageFragment) fragment).saveAttachment(attachFile);
		}
	}

	/**
	 * Sets the status, reloads, then clears it again. Listeners therefore see the status during
	 * one reload only, and later reloads do not repeat it.
	 */
	public void setRequestError(RequestStatus status)
	{
		LandingScreenLoginVo voRef = vo;
		if (voRef==null)throw new IllegalStateException ("Vo isn't present");

		voRef.setService (status);
		voRef.reload();
		voRef.setService (null);
	}

	/**
	 * Records the lifecycle or screen state in the vo and repaints. The guards in the display
	 * methods read this value back to decide whether the screen may still change.
	 */
	public void setState(LandingScreenState state)
	{
		LandingScreenLoginVo voRef = vo;
		if (voRef==null)
		{
			throw new IllegalStateException ("Vo isn't present");
		}
		if (state==null)
		{
			throw new IllegalStateException ("No state to apply");
		}
		voRef.setScreen(state);
		voRef.reload();
	}

	/**
	 * One-shot signal: the transition is present only during this reload, so a later reload, such
	 * as the one from setBusy, does not play it again.
	 */
	public void applyTransition (Transition transition)
	{
		LandingScreenLoginVo voRef = vo;
		if (voRef==null)
		{
			throw new IllegalStateException ("Vo isn't present");
		}
		voRef.setTransition(transition);
		voRef.reload();
		voRef.setTransition(null);
	}

	/**
	 * Reloads the vo with its current data and the progress indicator turned off. It then pushes
	 * the operation of the saved Request through setRequestError, or BAD_PASSWORD when the saved
	 * bundle has no Request.
	 */
	@Override
	public void restoreState (Bundle saved) throws StateSavedException
	{
		super.restoreState(saved);

		LandingScreenLoginVo voRef = vo;
		if (voRef==null) throw new IllegalStateException ("Vo isn't present");

		updateVo (voRef.getAccount(), voRef.getFolder(), voRef.getAuth(), voRef.getRequest(), voRef.getMessage(), voRef.getEnvelopeCover(), voRef.getEnvelopeContent(), voRef.getError(), false);

		final Request request = (Request) saved.get(Request.class.getName());

		if (request != null)
		{
			setRequestError (request.getOperation());
		}
		else
		{
			setRequestError (RequestStatus.BAD_PASSWORD);
		}
	}

	/**
	 * Passes its arguments to showMessageAlert in the same order, then pushes BAD_PASSWORD through
	 * setRequestError so that vo listeners get that status once.
	 */
	public void showAlert (com.cisco.bce.fragment.ScreenId screen, int icon, int title, int positiveReply, int negativeReply, Bundle params) throws StateSavedException
	{
		showMessageAlert(screen, icon, title, positiveReply, negativeReply, params);

		setRequestError(RequestStatus.BAD_PASSWORD);
	}

	/**
	 * Shows an alert with title and message ids; a message id of 0 shows the request's token.
	 */
	public void showMessageAlert(ScreenId screenId, int titleResId, int messageResId,
			int positiveResId, int negativeResId, Bundle arguments) {
		// With messageResId 0, the arguments must contain a Request; otherwise reading its token
		// throws NullPointerException.
		showMessageAlert(screenId, titleResId, messageResId != 0 ? getString(messageResId)
				: ((Request) arguments.getParcelable(Request.class.getName())).getToken(),
				positiveResId, negativeResId, arguments);
	}

	/**
	 * Always shows the dialog without an icon, by passing 0 in that position to showMessageDialog.
	 */
	public void showMessageAlert(ScreenId screenId, int titleResId, String message,
			int positiveResId, int negativeResId, Bundle arguments) {
		showMessageDialog(screenId, 0, titleResId, message, positiveResId, negativeResId, arguments);
	}

	/**
	 * Refuses to run once the activity is paused or later, so that no screen change is attempted
	 * after the state has been saved. It clears all vo data except the error text, then plays an
	 * error transition built from that same text.
	 */
	public void showError (String error) throws StateSavedException
	{
		LandingScreenLoginVo voRef = vo;
		if (voRef==null)
		{
			throw new IllegalStateException ("Vo isn't present");
		}
		LandingScreenState screen = voRef.getScreen();
		if (screen==LandingScreenState.STOPPED||screen==LandingScreenState.DESTROYED||screen==LandingScreenState.STATE_SAVED||screen==LandingScreenState.PAUSED)
		{
			throw new StateSavedException ("Activity already has its state saved");
		}
		updateVo (null, null, null, null, null, null, null, error, false);
		applyTransition(LandingScreenLoginFacadeErrorTransition.fromMessage(error));
	}

	/**
	 * When the vo cover has non-empty references, the rebuilt view is refilled from the vo with
	 * content and error cleared, and the login transition is played from the vo's own bundle.
	 * Otherwise only the view is rebuilt.
	 */
	@Override
    public void recreateView()
	{
        LandingScreenLoginVo ref = vo;

        if (ref==null)throw new IllegalStateException("Vo isn't present");

        AndroidEnvelopeCover cover = ref.getEnvelopeCover();

        if(cover != null && !TextUtils.isEmpty(cover.getReferences()))
        {
            setUpView();

            updateVo(ref.getAccount(), ref.getFolder(), ref.getAuth(), ref.getRequest(), ref.getMessage(),  ref.getEnvelopeCover(), null, null, false);

            applyTransition(LandingScreenLoginFacadeMessageLoginTransition.fromBundle(ref.toBundle()));
        }
        else
            setUpView();
    }

    /**
     * Takes the reply's status from the operation of its Request, so the bundle must contain a
     * Request. The matching task is run with compute, unlike the run call used for dialog results.
     * A status with no registered task is ignored.
     */
    @Override
	public void deliver(Bundle params) throws StateSavedException {
	    final RequestStatus status = ((Request) params.getParcelable(Request.class.getName())).getOperation();
		final BaseTask task = getTaskRegistry().getTask(status);
		if (task!=null){
			task.setArguments (params).compute();}
	}

	/**
	 * Only the request is replaced with the one from the bundle; the account, message, cover and
	 * content already in the vo are kept.
	 */
	public void onConfigApplied (Bundle bundle) throws StateSavedException
	{
		LandingScreenLoginVo voRef = vo;
		if (voRef==null)
		{
			throw new IllegalStateException ("Vo isn't present");
		}

		final LandingScreenState screen = voRef.getScreen();

		if (screen==LandingScreenState.STOPPED||screen==LandingScreenState.DESTROYED||screen==LandingScreenState.STATE_SAVED||screen==LandingScreenState.PAUSED)
		{
			// state already saved, can't apply config
			throw new StateSavedException ("Activity already has its state saved");
		}

		updateVo (voRef.getAccount(), voRef.getFolder(), voRef.getAuth(), (Request) bundle.getParcelable(Request.class.getName()), voRef.getMessage(), voRef.getEnvelopeCover(), voRef.getEnvelopeContent(), null, false);
		// verifyConfig put the progress screen in the message's place: the message comes back.
		applyTransition(LandingScreenLoginFacadeMessageDecryptedTransition.fromBundle(voRef.toBundle()));

		// The vo takes the applied request first, so it has the new data before the
		// confirmation appears.
		showConfirmDialog(ScreenId.ALERT_CONFIG_APPLIED,0, R.string.msg_config_applied, R.string.reply_ok, 0, bundle);
	}

	/**
	 * Collects the auth, request, cover, content and message from the bundle into a decrypt
	 * request whose path suffix is the cover's thread topic. The bundle must hold a Request and a
	 * cover, because both are dereferenced. The request starts from a posted WaitForDecryptTask,
	 * and a reply whose operation is DECRYPT is looked up under ShowDecryptedMessageTask.
	 */
	public void decryptMessage(Bundle data)
	{
        final Auth auth = data.getParcelable(Auth.class.getName());
        final Request request = data.getParcelable(Request.class.getName());
        final AndroidEnvelopeCover cover = data.getParcelable(AndroidEnvelopeCover.class.getName());
        final AndroidEnvelopeContent content = data.getParcelable(AndroidEnvelopeContent.class.getName());
        final Message message = data.getParcelable(Message.class.getName());


		final DecryptAsyncRequest decryptRequest = new DecryptAsyncRequest();

		decryptRequest.setAuth(auth);
		request.setOperation(RequestStatus.DECRYPT);
		decryptRequest.setRequest(request);
		decryptRequest.setEnvelopeCover(cover);
		decryptRequest.setEnvelopeContent(content);

        decryptRequest.setPathSuffix(cover.getThreadTopic());
		decryptRequest.setMessage(message);
		handler.post(new WaitForDecryptTask (this, decryptRequest));
	}

	/**
	 * Reads the remember-me choice from the password fragment, which must be a LoginFragment, and
	 * writes it into the Auth taken from the bundle. The Auth has to be put back into the bundle
	 * before decryptMessage runs, because decryptMessage reads its Auth from that same bundle. The
	 * vo switches to progress mode with content and error cleared before the request is posted.
	 */
	public void onPasswordConfirmed (Bundle bundle)
	{
		final LandingScreenLoginVo voRef = vo;

		if (voRef==null)
		{
			throw new IllegalStateException ("Vo isn't present");
		}

		final LoginFragment fragment = (LoginFragment) getFragmentByTag(ScreenId.PASSWORD_FRAGMENT.toString());

		final boolean passwordSaved = fragment.isPasswordSaved();

		final Auth auth = Auth.fromBundle(bundle);

		auth.setRememberMe(passwordSaved);

		bundle.putParcelable (Auth.class.getName(), auth);

		updateVo (voRef.getAccount(), voRef.getFolder(), voRef.getAuth(), voRef.getRequest(), voRef.getMessage(), voRef.getEnvelopeCover(), null, null, true);

		decryptMessage(bundle);
	}

	/**
	 * Opens the cover's signature as a URL; if the signature is empty, the Request's filter is
	 * used instead. Any exception, including a missing cover or Request, is logged with its full
	 * stack trace and not rethrown, so the screen simply stays as it is.
	 */
	public void showForgotPasswordScreen (Bundle bundle)
	{
		try
		{
			final AndroidEnvelopeCover cover = AndroidEnvelopeCover.fromBundle (bundle);
			String signature = cover.getSignature();
			if (signature.isEmpty())signature = ((Request) bundle.getParcelable(Request.class.getName())).getFilter();
			final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse (signature));
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
			startActivity(intent);
		}
		catch (Exception e)
		{
			ApplicationContext.getAppComponent().onMessage(SimpleLandingScreenLogin.class.getName() + ".showForgotPasswordScreen: " + ExceptionUtils.getFullStackTrace(e));
		}
	}

	/**
	 * Applies the same lifecycle guard as showError, then signals CHECK_REGISTRATION_STATUS to the
	 * vo listeners once; the bundle itself is not read.
	 */
	public void checkRegistration (Bundle bundle) throws StateSavedException
	{
		LandingScreenLoginVo voRef = vo;
		if (voRef==null)
		{
			throw new IllegalStateException ("Vo isn't present");
		}

		final LandingScreenState screen = voRef.getScreen();
		if (screen==LandingScreenState.STOPPED||screen==LandingScreenState.DESTROYED||screen==LandingScreenState.STATE_SAVED||screen==LandingScreenState.PAUSED)
		{
			throw new StateSavedException ("Activity already has its state saved");
		}
		setRequestError (RequestStatus.CHECK_REGISTRATION_STATUS);
	}

	/**
	 * Shows progress while keeping all current vo data, then builds a verify request. Its Request
	 * gets the VERIFY_CONFIG operation, the client type as host, and the cover's thread topic as
	 * query. The bundle must contain a Request and a cover. A VERIFY_CONFIG reply is registered to
	 * ApplyConfigTask.
	 */
	public void verifyConfig (Bundle bundle)
	{
		LandingScreenLoginVo voRef = vo;
		if (voRef==null)
		{
			throw new IllegalStateException ("Vo isn't present");
		}

		updateVo (voRef.getAccount(), voRef.getFolder(), voRef.getAuth(), voRef.getRequest(),voRef.getMessage(), voRef.getEnvelopeCover(), voRef.getEnvelopeContent(), null, true);

		final Auth auth = (Auth) bundle.getParcelable(Auth.class.getName());
		final Request request = (Request) bundle.getParcelable(Request.class.getName());
		final AndroidEnvelopeCover cover = (AndroidEnvelopeCover) bundle.getParcelable(AndroidEnvelopeCover.class.getName());
		final AndroidEnvelopeContent content = (AndroidEnvelopeContent) bundle.getParcelable(AndroidEnvelopeContent.class.getName());

		final VerifyConfigAsyncRequest verifyRequest = new VerifyConfigAsyncRequest();
		verifyRequest.setAuth(auth);
		request.setOperation(RequestStatus.VERIFY_CONFIG);
		request.setHost(getClientType());
		request.setQuery(cover.getThreadTopic());
		verifyRequest.setRequest(request);
		verifyRequest.setCover(cover);
		verifyRequest.setContent(content);

		if (!startRequest(verifyRequest.toBundle()))
		{
		}
	}

	/**
	 * The forward call to the launch screen happens before the vo and lifecycle checks, so it runs
	 * even when this method then throws.
	 */
	public void loadEnvelope (Bundle bundle) throws StateSavedException
	{
        CallHomeStep.forwardToLaunchScreen(this, this, this);

		final LandingScreenLoginVo voRef = vo;
		if (voRef==null)
		{
			throw new IllegalStateException ("Vo isn't present");
		}

		final LandingScreenState screen = voRef.getScreen();
		if (screen==LandingScreenState.STOPPED||screen==LandingScreenState.DESTROYED||screen==LandingScreenState.STATE_SAVED||screen==LandingScreenState.PAUSED)
		{
			throw new StateSavedException ("Activity already has its state saved");
		}

		final Request localRequest = (Request) bundle.getParcelable(Request.class.getName());
		final AndroidEnvelopeCover cover = (AndroidEnvelopeCover) bundle.getParcelable(AndroidEnvelopeCover.class.getName());

		// The condition holds for any cover that is not flagged, or is flagged and has at least
		// one attachment. Example: a flagged cover with zero attachments skips to the
		// no-recipients error at the end.
		if (!cover.isFlagged() || (cover.isFlagged() && cover.getAttachments().size() > 0)) {

			int warning = 0;

			long envelopeSize = 0;

			// The cursor is a URI whose full byte length is taken as the envelope size. With a
			// null cursor the size stays 0. On a read failure the method logs, shows a toast and
			// returns without changing the vo.
			final String cursor = localRequest.getCursor();

			if (cursor != null) {

				try {

					envelopeSize = readUriBytes(Uri.parse(cursor)).length;

				}
				catch (IOException e) {

					ApplicationContext.getAppComponent().onMessage(SimpleLandingScreenLogin.class.getName() + ".handleRetrievedMetaData: " + ExceptionUtils.getFullStackTrace(e));

					Toast.makeText(this, R.string.msg_general_app_failure, Toast.LENGTH_SHORT).show();

					return;
				}
			}

			// Unflagged covers are checked with getConnectivityStatus and flagged ones with
			// getMemoryStatusCode; both return a code that the switch below maps to a screen.
			warning = !cover.isFlagged() ? getConnectivityStatus (envelopeSize) : getMemoryStatusCode (envelopeSize);

			switch (warning)
			{
			// Code 0: the vo keeps only the request and cover. A cover with references goes to the
			// login transition, and one without goes straight to the decrypted view.
			case 0:
				updateVo (null, null,null, localRequest, null, cover, null, null, false);
				String references = cover.getReferences();
				if(!TextUtils.isEmpty(references))
				    applyTransition(LandingScreenLoginFacadeMessageLoginTransition.fromBundle(bundle));
				else
				    applyTransition(LandingScreenLoginFacadeMessageDecryptedTransition.fromBundle(bundle));
				break;

			// Codes 1001, 1002 and 1004 each clear the vo down to one error string and show it;
			// any other non-zero code shows the general failure message.
			case 1001:
				updateVo (null, null,null, null, null, null, null, getString(R.string.msg_unavailable_network_connection), false);
				applyTransition(LandingScreenLoginFacadeErrorTransition.fromMessage(getString(R.string.msg_unavailable_network_connection)));
				break;

			case 1002:
				updateVo(null, null,null, null, null, null, null, getString(R.string.msg_not_enough_memory), false);
				applyTransition(LandingScreenLoginFacadeErrorTransition.fromMessage(getString(R.string.msg_not_enough_memory)));
				break;

			case 1004:
				updateVo (null, null,null, null, null, null, null, getString(R.string.msg_unavailable_access_to_backend), false);
				applyTransition(LandingScreenLoginFacadeErrorTransition.fromMessage(getString(R.string.msg_unavailable_access_to_backend)));
				break;

			default:
				updateVo (null, null,null, null, null, null, null, getString(R.string.msg_general_app_failure), false);
				applyTransition(LandingScreenLoginFacadeErrorTransition.fromMessage(getString(R.string.msg_general_app_failure)));
				break;
			}

		} else {

			updateVo (null, null, null, null, null, null, null, getString(R.string.msg_no_recipients), false);
			applyTransition(LandingScreenLoginFacadeErrorTransition.fromMessage(getString(R.string.msg_no_recipients)));
		}
	}

	/**
	 * If the bundle lacks an Account or a Message, the one from the vo is copied in, so the
	 * transition built from the bundle always has both. The vo keeps its account, folder, request,
	 * message and content, and takes the auth and cover from the bundle.
	 */
	public void showDecryptedMessage (Bundle bundle) throws StateSavedException
	{
		LandingScreenLoginVo voRef = vo;
		if (voRef==null)
		{
			throw new IllegalStateException ("Vo isn't present");
		}
		final LandingScreenState screen = voRef.getScreen();
		if (screen==LandingScreenState.STOPPED||screen==LandingScreenState.DESTROYED||screen==LandingScreenState.STATE_SAVED||screen==LandingScreenState.PAUSED)
		{
			throw new StateSavedException ("Activity already has its state saved");
		}

		final Auth auth = (Auth) bundle.getParcelable (Auth.class.getName());
		final AndroidEnvelopeCover cover = (AndroidEnvelopeCover) bundle.getParcelable (AndroidEnvelopeCover.class.getName());
		// renew data from VO
		if (bundle.getParcelable(Account.class.getName())==null)bundle.putParcelable(Account.class.getName(), voRef.getAccount());
		if (bundle.getParcelable(Message.class.getName())==null)bundle.putParcelable(Message.class.getName(), voRef.getMessage());
		updateVo (voRef.getAccount(), voRef.getFolder(), auth, voRef.getRequest(), voRef.getMessage(), cover, voRef.getEnvelopeContent(), null, false);
		applyTransition(LandingScreenLoginFacadeMessageDecryptedTransition.fromBundle (bundle));
	}

	/**
	 * Same guard and bundle completion as showDecryptedMessage, except that the content is also
	 * taken from the bundle. The confirm dialog opens only after the transition has been applied.
	 */
	public void showDecryptedWithConfig (Bundle bundle) throws StateSavedException
	{
		LandingScreenLoginVo voRef = vo;
		if (voRef==null)
		{
			throw new IllegalStateException ("Vo isn't present");
		}

		final LandingScreenState screen = voRef.getScreen();

		if (screen==LandingScreenState.STOPPED||screen==LandingScreenState.DESTROYED||screen==LandingScreenState.STATE_SAVED||screen==LandingScreenState.PAUSED)
		{
			throw new StateSavedException ("Activity already has its state saved");
		}

		final Auth auth = (Auth) bundle.getParcelable (Auth.class.getName());
		final AndroidEnvelopeCover cover = (AndroidEnvelopeCover) bundle.getParcelable (AndroidEnvelopeCover.class.getName());
		// renew data from VO
		if (bundle.getParcelable(Account.class.getName())==null)bundle.putParcelable(Account.class.getName(), voRef.getAccount());
		if (bundle.getParcelable(Message.class.getName())==null)bundle.putParcelable(Message.class.getName(), voRef.getMessage());
		// The vo keeps the message shown, so that it can be shown again once the config is applied.
		updateVo (voRef.getAccount(), voRef.getFolder(), auth, voRef.getRequest(), voRef.getMessage(), cover, (AndroidEnvelopeContent) bundle.getParcelable (AndroidEnvelopeContent.class.getName()), null, false);
		applyTransition(LandingScreenLoginFacadeMessageDecryptedTransition.fromBundle(bundle));

		showConfirmDialog(ScreenId.ALERT_CONFIG_DETECTED, R.string.prompt_apply_config_title, R.string.prompt_apply_config, R.string.reply_ok, R.string.reply_cancel, bundle);
	}

	/**
	 * Removes the message only when the fragment tagged CONTENT_FRAGMENT is a ReadMessageFragment;
	 * otherwise nothing happens.
	 */
	public void refreshContentFragment (Bundle bundle)
	{
		final Fragment fragment = getFragmentByTag(ScreenId.CONTENT_FRAGMENT.name());
		if (fragment instanceof ReadMessageFragment)
		{
			((ReadMessageFragment)fragment).removeMessage();
		}
	}

	/**
	 * Marks the data stale only for the duration of one reload, so listeners can tell this reload
	 * apart from a normal data change.
	 */
	public void setBusy()
	{
		LandingScreenLoginVo voRef = vo;
		if (voRef==null)
		{
			throw new IllegalStateException ("Vo isn't present");
		}

		/**
		 * before we reload VO we have to notify that data is stale
		 */

		voRef.setStaleData(true);

		voRef.reload();

		voRef.setStaleData(false);
	}

	/**
	 * Expects the bundle to contain the earlier VerifyConfigAsyncRequest under the BaseRequest
	 * key, and takes the auth, cover and content from it. The Request's query becomes the session
	 * id, and the Request is then relabelled APPLY_CONFIG. If startRequest returns false, an
	 * ApplyConfigRunnable with the same bundle is posted to retry after 100 ms.
	 */
	public void applyConfig (Bundle bundle)
	{
		LandingScreenLoginVo voRef = vo;
		if (voRef==null)
		{
			throw new IllegalStateException ("Vo isn't present");
		}

		final VerifyConfigAsyncRequest verifyRequest = (VerifyConfigAsyncRequest) bundle.getParcelable(BaseRequest.class.getName());
		final Auth auth = verifyRequest.getAuth();
		final Request request = (Request) bundle.getParcelable(Request.class.getName());
		final AndroidEnvelopeCover cover = verifyRequest.getCover();
		final AndroidEnvelopeContent content = verifyRequest.getContent();

		final ApplyConfigAsyncRequest applyRequest = new ApplyConfigAsyncRequest();
		applyRequest.setSessionId(request.getQuery());
		applyRequest.setAuth(auth);
		request.setOperation(RequestStatus.APPLY_CONFIG);
		applyRequest.setRequest(request);
		applyRequest.setCover(cover);
		applyRequest.setContent(content);

		if (!startRequest(applyRequest.toBundle())) {

			postDelayed(new ApplyConfigRunnable (this, bundle), 100L);
		}
	}

	/**
	 * @see android.app.Activity#onBackPressed()
	 */
	@Override
	public void onBackPressed()
	{
		// The facade decides what Back means on each screen; without a facade, the activity's
		// default Back handling runs.
		final LoginScreenFacade facadeRef = facade;

		if (facadeRef!=null)
		{
			facadeRef.handleBackPressed();
		}
		else super.onBackPressed();
	}

	/**
	 * @see android.app.Activity#onCreate(Bundle)
	 */
	@Override
	protected void onCreate (Bundle savedInstanceState)
	{
		// Order matters here: tasks are registered first, the view and facade are built next, and
		// bindFacade must create the vo before setState can run.
		super.onCreate (savedInstanceState);

		registerDialogHandlers();

		setUpView();

		bindFacade();

		setState(LandingScreenState.VOID);

		final Bundle extras = getIntent().getExtras();

		// With no extras, the launch-screen action's class name is used as the lookup key; with
		// extras, the key is read from them, and a missing entry gives a null strategy.
		loginStrategy = ScreenActionRegistry.getAction(extras!=null?extras.getString(LandingScreenListener.class.getName()):ActionLaunchScreen.class.getName());

		// If no strategy is found, the method logs and returns early without setting CREATED, so
		// the vo state stays VOID.
		if (loginStrategy==null)
		{
			ApplicationContext.getAppComponent().onMessage(SimpleLandingScreenLogin.class.getName() + ".onCreate: Inexisting strategy");
		}
		else
		{
			// When isNullBundle reports true, the screen is built from the intent; otherwise the
			// vo reloads its saved state and is marked ready.
			boolean restored = isNullBundle (savedInstanceState);

			if (restored)
			{
				// A data URI on the intent means a signed link, and only the metadata request
				// starts from here. A cover is required on the other path, because its references
				// are read directly.
				final Uri signature = getIntent().getData();

				if (signature!=null)
				{
					try
					{
						// keeps the IOException handler below valid for the compiler
						if (false)
						{
							throw (IOException) null;
						}
						retrieveMetaData(signature, extras);
					}
					catch (IOException e)
					{
						ApplicationContext.getAppComponent().onMessage(SimpleLandingScreenLogin.class.getName() + ".onCreate: " + ExceptionUtils.getFullStackTrace(e));

						Toast.makeText(this, R.string.msg_general_app_failure, Toast.LENGTH_SHORT).show();
					}
				}
				else if (extras!=null)
				{
					Account account = extras.getParcelable(Account.class.getName());
					Folder folder = (Folder) extras.getSerializable(Folder.class.getName());
					AndroidEnvelopeCover cover = (AndroidEnvelopeCover) extras.getParcelable(AndroidEnvelopeCover.class.getName());
					Auth auth = (Auth) extras.getParcelable (Auth.class.getName());
					Request request = (Request)extras.getParcelable(Request.class.getName());
					Message message = (Message)extras.getParcelable(Message.class.getName());
					AndroidEnvelopeContent content = (AndroidEnvelopeContent)extras.getParcelable(AndroidEnvelopeContent.class.getName());

                    // An empty references value means the message body must first be fetched
                    // through getEmailInfo, which needs a network connection.
                    if (cover.getReferences().isEmpty()) {
                        if (!DeviceInfo.isNetworkConnected()) {
                            // Without a network connection, the dialog is shown and CREATED is set
                            // before returning, so the vo is never filled from the extras.
                            showMessageDialog(ScreenId.ALERT_NO_CONNECTION, R.drawable.icon_warning, R.string.cannot_get_mail,   getString(R.string.msg_no_connection), R.string.reply_ok,   0,   new Bundle ());

                            setState(LandingScreenState.CREATED);

                            return;
                        }

                        getEmailInfo (extras);
                    }
                    else {

                        // With references present, the stored copy of the message replaces the one
                        // from the intent. If that stored copy has no file path, its references
                        // are cleared and it is fetched like a message without references.
                        final Message dbMessage = DatabaseManager.getDatabase().getMessageDao().getMessage(account, message.getId());

                        if (dbMessage != null) {

                            message = dbMessage;

                            if (message.getFilePath().isEmpty()) {

                                cover.setReferences("");

                                if (!DeviceInfo.isNetworkConnected()) {
                                    showMessageDialog(ScreenId.ALERT_NO_CONNECTION, R.drawable.icon_warning, R.string.cannot_get_mail,   getString(R.string.msg_no_connection), R.string.reply_ok,   0,   new Bundle ());

                                    setState(LandingScreenState.CREATED);

                                    return;
                                }

                                getEmailInfo (extras);
                            }
                        }
                        else {
                            // When the message is no longer in the database, the method returns
                            // after the dialog without setting CREATED, which leaves the state at
                            // VOID.
                            showMessageDialog(ScreenId.ALERT_NO_CONNECTION, R.drawable.icon_warning, 0,   getString(R.string.msg_message_removed_size_limit), R.string.reply_ok,   0,   new Bundle ());

                            return;
                        }
                    }


					// This runs before the posted getEmailInfo task, so that task sees a vo
					// already filled with these values and with setProcessing already signalled.
					updateVo(account, folder, auth, request, message, cover, content, null, false);
					setProcessing();
				}
			}
			else
			{
				vo.restoreState(savedInstanceState);
				markReady();
			}
			setState(LandingScreenState.CREATED);
		}
	}

	/**
	 * @see android.app.Activity#onCreateOptionsMenu(android.view.Menu)
	 */
	@Override
	public boolean onCreateOptionsMenu (Menu menu)
	{
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.landing_page_login_menu, menu);
		// Adds this screen's menu on top of whatever the base class adds.
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * @see android.app.Activity#onDestroy()
	 */
	@Override
	protected void onDestroy()
	{
		// Records DESTROYED so that any reply arriving late is refused by the lifecycle guards.
		super.onDestroy();

		setState(LandingScreenState.DESTROYED);
	}

	/**
	 * A new intent is not merged into this screen: the activity finishes itself and starts a fresh
	 * instance for that intent.
	 */
	@Override
	protected void onNewIntent(Intent intent)
	{
	    this.finish();
        this.startActivity(intent);
	}

	/**
	 * @see android.app.Activity#onOptionsItemSelected(android.view.MenuItem)
	 */
	@Override
	public boolean onOptionsItemSelected (MenuItem item)
	{
	    // A task registered for the item id, such as the home button, must return a Boolean from
	    // call, and that value becomes the result; an unregistered item goes to the base class.
	    final BaseTask task = getTaskRegistry().getTask(Integer.valueOf(item.getItemId()));
	    if (task!=null) return (((Boolean)task.call ()).booleanValue());
		return super.onOptionsItemSelected(item);
	}

	/**
	 * @see android.app.Activity#onPause()
	 */
	@Override
	protected void onPause ()
	{
		// From PAUSED on, the display methods throw StateSavedException instead of changing the
		// screen.
		super.onPause ();
		setState(LandingScreenState.PAUSED);
	}

	/**
	 * Only code 102 from saveAttachment is handled. An empty result array or a denial shows the
	 * cannot-save toast. A grant saves the stored attachment if the content fragment is a
	 * ReadMessageFragment.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		if (requestCode == 102) {
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				final Fragment fragment = getFragmentManager().findFragmentByTag(ScreenId.CONTENT_FRAGMENT.name());
				if (fragment instanceof ReadMessageFragment)
					((ReadMessageFragment) fragment).saveAttachment(attachment);
			} else {
				Toast.makeText(this, getResources().getString(R.string.cant_save_file), Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * @see android.app.Activity#onRestoreInstanceState(Bundle)
	 */
	@Override
	protected void onRestoreInstanceState (Bundle savedInstanceState)
	{
		// Brings back an attachment that was waiting for a permission answer when the activity was
		// recreated; it is null if none was waiting.
		super.onRestoreInstanceState (savedInstanceState);
		attachment = (Attachment) savedInstanceState.getSerializable("attachFile");
	}

	/**
	 * @see android.app.Activity#onResume()
	 */
	@Override
	protected void onResume ()
	{
		// Sends the stale-data signal before RESUMED is recorded, so listeners repaint while the
		// previous state is still set.
		super.onResume ();
		setBusy();
		setState(LandingScreenState.RESUMED);
	}

	/**
	 * @see android.app.Activity#onSaveInstanceState(Bundle)
	 */
	@Override
	protected void onSaveInstanceState (Bundle outState)
	{
		// STATE_SAVED is set before the vo is written out, so from this point on the display
		// methods refuse to change the screen.
		super.onSaveInstanceState (outState);
		final LandingScreenState screen = LandingScreenState.STATE_SAVED;
		setState(screen);
		// save state of vo
		LandingScreenLoginVo voRef = vo;
		if (voRef==null)
		{
			throw new IllegalStateException ("Vo isn't present");
		}

		voRef.saveState (outState);

		outState.putSerializable("attachFile", attachment);
	}

	/**
	 * @see android.app.Activity#onStart()
	 */
	@Override
	protected void onStart ()
	{
		// Only records STARTED; display guards do not block this state.
		super.onStart ();
		setState(LandingScreenState.STARTED);
	}

	/**
	 * @see android.app.Activity#onStop()
	 */
	@Override
	protected void onStop ()
	{
		// Records STOPPED, one of the states in which display methods throw StateSavedException.
		super.onStop ();
		setState(LandingScreenState.STOPPED);
	}

	/**
	 * Unlike the one-shot flags, restored is set to true and left set.
	 */
	public void markReady()
	{
		final LandingScreenLoginVo voRef = vo;
		if (voRef==null)
		{
			throw new IllegalStateException ("Vo isn't present");
		}
		voRef.setRestored(true);
		voRef.reload();
	}

	/**
	 * The Request's payload is parsed as a URI and opened with ACTION_VIEW; the bundle must
	 * contain a Request.
	 */
	public void openUrl (Bundle data)
	{
		Request request = data.getParcelable(Request.class.getName());
		String val = request.getPayload();
		Uri url = Uri.parse(val);
		Intent intent = new Intent(Intent.ACTION_VIEW, url);
		startActivity(intent);
	}

	/**
	 * Raises the new-configuration flag for the length of one reload, then lowers it again.
	 */
	public void setProcessing()
	{
		LandingScreenLoginVo voRef = vo;
		if (voRef==null)
		{
			throw new IllegalStateException ("Vo isn't present");
		}

		voRef.setNewConfigurationRequested(true);

		voRef.reload();

		voRef.setNewConfigurationRequested(false);
	}

	/**
	 * Builds an Auth whose username is the bundle's "selectedRecipient" string, and an address
	 * from the cover's thread topic. The Request is relabelled CHECK_REGISTRATION_STATUS, and its
	 * reply is registered to CheckRegistrationTask.
	 */
	public void checkRegistrationStatus (Bundle bundle)
	{
		final CheckRegistrationRequest checkRegistrationRequest = new CheckRegistrationRequest();
		final Auth auth = new Auth();
		auth.setUsername(bundle.getString ("selectedRecipient"));
		checkRegistrationRequest.setAuth(auth);
		final Request request = (Request) bundle.getParcelable(Request.class.getName());
		request.setOperation(RequestStatus.CHECK_REGISTRATION_STATUS);
		checkRegistrationRequest.setRequest(request);
		final AndroidEnvelopeCover cover = (AndroidEnvelopeCover) bundle.getParcelable(AndroidEnvelopeCover.class.getName());
		checkRegistrationRequest.setEnvelopeCover(cover);
		checkRegistrationRequest.setAddress(cover.getThreadTopic());

		if (!startRequest(checkRegistrationRequest.toBundle()))
		{
		}
	}

	/**
	 * The account lookup by username happens only when both auth and cover are in the vo;
	 * otherwise a null account is passed on. On Honeycomb and later, CLEAR_TASK removes this
	 * task's other activities. The slide animation is set after finish so that it applies to this
	 * exit.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@SuppressLint("NewApi")
	public void goToLaunchScreen()
	{
		LandingScreenLoginVo voRef = vo;
		if (voRef==null)
		{
			throw new IllegalStateException ("Vo isn't present");
		}
		final Auth auth = voRef.getAuth();
		final AndroidEnvelopeCover cover = voRef.getEnvelopeCover();
		Account account = null;
		if (auth!=null&&cover!=null)
		{
			account = DatabaseManager.getDatabase().getAccountDao().findByEmail(auth.getUsername());
		}
		final Intent intent = new Intent(this, SimpleLaunchScreen.class);
		if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB)intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		else intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		final Bundle bundle = new Bundle ();
		bundle.putParcelable(Account.class.getName(), account);
		intent.putExtras (bundle);
		final TaskStackBuilder taskBuilder = TaskStackBuilder.create(this);
		taskBuilder.addNextIntent(intent);
		taskBuilder.startActivities();
		finish();
		overridePendingTransition(R.anim.slide_top_in, R.anim.slide_top_out);
	}

	/**
	 * Hands the bundle to the content fragment to write an attachment; nothing happens if that
	 * fragment is not a ReadMessageFragment.
	 */
	public void updateContentFragment (Bundle bundle)
	{
		final Fragment fragment = getFragmentByTag(ScreenId.CONTENT_FRAGMENT.name());
		if (fragment instanceof ReadMessageFragment)
		{
			((ReadMessageFragment)fragment).writeAttachment (bundle);
		}
	}

	/**
	 * CLEAR_TOP brings back an existing landing screen and drops the activities above it. This
	 * screen also finishes and leaves with a slide-right animation.
	 */
	public void goToLandingScreen()
	{
		final Intent intent = new Intent(this, SimpleLandingScreen.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		finish();
		overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
	}

	/**
	 * Closes only this screen, with no animation override and no new activity.
	 */
	public void closeScreen()
	{
		finish();
	}
}

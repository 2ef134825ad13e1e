/*
 * Drives a secure-compose flow in one activity by switching between a compose fragment, a
 * message-settings fragment, a login dialog and a progress fragment, and by tracking the current
 * ComposeStep through the presenter built in setUpView. Before settings open or authentication
 * runs, an account's preferences are copied into a "_temp" file and then into a timestamped file,
 * whose name becomes the request path. Service results come back through deliver and
 * handleAuthenticationResult, which lead either to encryption or back to compose with an alert. An
 * encrypted message is sent by starting a native send request or by handing recipients, body and
 * the stored message file to a mail app through a chooser. The current step and the pending
 * permission bundles are saved in onSaveInstanceState; onCreate restores the step and onResume
 * reopens the matching screen.
 */
package com.cisco.bce.ui;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.cisco.bce.R;
import com.cisco.bce.applicationController.ApplicationContext;
import com.cisco.bce.applicationController.BaseBCEActivity;
import com.cisco.bce.applicationController.ContentStorage;
import com.cisco.bce.applicationController.ControllerType;
import com.cisco.bce.asyncRequests.AuthenticateAsyncRequest;
import com.cisco.bce.asyncRequests.BaseRequest;
import com.cisco.bce.asyncRequests.EncryptAsyncRequest;
import com.cisco.bce.asyncRequests.NativeSendAsyncRequest;
import com.cisco.bce.g.CommonMethods;
import com.cisco.bce.db.DatabaseManager;
import com.cisco.bce.db.DatabaseProvider;
import com.cisco.bce.dbObject.Account;
import com.cisco.bce.dbObject.Folder;
import com.cisco.bce.dbObject.Message;
import com.cisco.bce.dbObject.Priority;
import com.cisco.bce.dbObject.SecureAccount;
import com.cisco.bce.emailclient.util.MailAccountUtils;
import com.cisco.bce.fragment.ComposeFragment;
import com.cisco.bce.fragment.ContactPickerDialogFragment;
import com.cisco.bce.fragment.LoginDialogFragment;
import com.cisco.bce.fragment.ProgressFragment;
import com.cisco.bce.fragment.ScreenId;
import com.cisco.bce.fragment.model.LoginDialogFragmentModel;
import com.cisco.bce.h.EncryptionPrefs;
import com.cisco.bce.h.PreferenceConverter;
import com.cisco.bce.host.FragmentResultCallback;
import com.cisco.bce.model.AndroidEnvelopeContent;
import com.cisco.bce.model.AndroidEnvelopeCover;
import com.cisco.bce.model.Auth;
import com.cisco.bce.model.Request;
import com.cisco.bce.model.SingleRecipient;
import com.cisco.bce.preference.AccountPreferenceHandler;
import com.cisco.bce.preference.EnvelopeSettingsFragment;
import com.cisco.bce.preference.PreferenceUtils;
import com.cisco.bce.service.ExtrasBundle;
import com.cisco.bce.service.RequestStatus;
import com.cisco.bce.ui.compose.ComposePresenter;
import com.cisco.bce.ui.exception.StateSavedException;
import com.cisco.bce.ui.fragments.requests.ComposeFragmentAuthenticateRequest;
import com.cisco.bce.ui.compose2.ComposeStep;
import com.cisco.bce.uri.UriBuilder;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang.exception.ExceptionUtils;

/**
 * Activity hosting the compose screen together with its settings, login and
 * progress screens.
 */
public class LandscapeCompose extends BaseBCEActivity implements
		FragmentResultCallback {

	/**
	 * Each key holds a display mode, and any value other than "hidden" (case-insensitive) counts
	 * as visible. A missing key reads as "hidden".
	 */
	private int[] visibleSettingKeys = { R.string.prefkey_default_expiration_display,
			R.string.prefkey_default_readby_display, R.string.prefkey_request_read_receipt_display,
			R.string.prefkey_message_security_display };

	/**
	 * These are checked only when none of visibleSettingKeys is visible and the add-message-bar
	 * preference is set to something other than "false".
	 */
	private int[] replySettingKeys = { R.string.prefkey_allow_reply_display,
			R.string.prefkey_allow_reply_all_display, R.string.prefkey_allow_forward_display };

	/**
	 * Created in setUpView during onCreate. Nearly every method reaches the current ComposeStep
	 * through its controller, so none of them may run before onCreate.
	 */
	private ComposePresenter fragmentController;
	/**
	 * Filled from the launching intent in onCreate; prepareAuthenticatedRequest reads the
	 * AndroidEnvelopeContent extras from it.
	 */
	private Bundle intentExtras;
	/**
	 * Held while the READ_CONTACTS request (code 100) is pending, and saved and restored with the
	 * instance state so that it survives recreation.
	 */
	Bundle contactsBundle;
	/**
	 * Held while the READ_EXTERNAL_STORAGE request (code 101) is pending;
	 * onRequestPermissionsResult passes it back to attachFile once access is granted.
	 */
	private Bundle attachFileBundle;
	/**
	 * Name of the timestamped preference file built by prepareAuthenticatedRequest for the send in
	 * progress.
	 */
	private String activePreferences;

	/**
	 * rebuilds the account's temporary preferences: the call home counters
	 * are copied first, then the remaining preferences
	 */
	private void migrateCallHomeCounts(Account account) {

		// The account's config path names this account's preference file, and the temporary
		// copy lives in a separate file with "_temp" appended to that name.
		String prefix = account.getConfigPath();
		// Mode 0 is Context.MODE_PRIVATE; getSharedPreferences creates either file if it does not
		// exist yet.
		SharedPreferences accountPrefs = getSharedPreferences(prefix, 0);
		SharedPreferences tempAccountPrefs = getSharedPreferences(prefix
				+ "_temp", 0);
		// Each counter is read as a string defaulting to "0", so an account with no counters still
		// gets "0" values in the temp file.
		String te = accountPrefs.getString(getResources().getString(
				R.string.prefkey_call_home_decrypted_count), "0");
		String ee = accountPrefs.getString(getResources().getString(
				R.string.prefkey_call_home_encrypted_count), "0");
		String mme = accountPrefs.getString(getResources().getString(
				R.string.prefkey_call_home_manage_messages_count), "0");
		String mmu = accountPrefs.getString(getResources().getString(
				R.string.prefkey_call_home_manage_messages_usage_count), "0");
		String nr = accountPrefs.getString(getResources().getString(
				R.string.prefkey_call_home_recipients_count), "0");

		// start the temporary preferences from scratch
		SharedPreferences.Editor accountPrefsEdit = tempAccountPrefs.edit();
		// SharedPreferences applies clear() before any put on commit, whatever the order of the
		// calls, so the counters below survive the clear.
		accountPrefsEdit.clear();

		// copy in call home values
		PreferenceUtils.putPreferenceValue(
				this,
				accountPrefsEdit,
				getResources().getString(
						R.string.prefkey_call_home_decrypted_count), te);
		PreferenceUtils.putPreferenceValue(
				this,
				accountPrefsEdit,
				getResources().getString(
						R.string.prefkey_call_home_encrypted_count), ee);
		PreferenceUtils.putPreferenceValue(
				this,
				accountPrefsEdit,
				getResources().getString(
						R.string.prefkey_call_home_manage_messages_count), mme);
		PreferenceUtils
				.putPreferenceValue(
						this,
						accountPrefsEdit,
						getResources()
								.getString(
										R.string.prefkey_call_home_manage_messages_usage_count),
						mmu);
		PreferenceUtils.putPreferenceValue(
				this,
				accountPrefsEdit,
				getResources().getString(
						R.string.prefkey_call_home_recipients_count), nr);

		// commit writes synchronously, so the counters are stored before copyEncryptedPrefs works
		// on the same temp file.
		accountPrefsEdit.commit();

		EncryptionPrefs prefHelper = new EncryptionPrefs(this);

		prefHelper.copyEncryptedPrefs(accountPrefs, tempAccountPrefs);

		// Only the temp copy is converted; the account's own file is not passed here and keeps its
		// stored values.
		PreferenceUtils
				.makeDurationsAbsolute(tempAccountPrefs, getResources());
	}

	/**
	 * Returns true as soon as one display key is not "hidden". For example, with all four keys in
	 * visibleSettingKeys "hidden", the add-message-bar value "true" and allow-reply display
	 * "editable", the second loop finds the reply key and the result is true. If the
	 * add-message-bar key is absent it defaults to "false", the reply keys are skipped and the
	 * result is false.
	 */
	private boolean hasVisibleSettings(SharedPreferences accountPrefs) {
		boolean hasVisibleSettings = false;

		for (int i = 0; i < visibleSettingKeys.length; i++) {
			String mode = accountPrefs.getString(
					getString(visibleSettingKeys[i]), "hidden");
			if (mode.equalsIgnoreCase("hidden") == false) {
				hasVisibleSettings = true;
				break;
			}
		}

		if (hasVisibleSettings == false) {
			// Any value other than "false", compared case-insensitively, enables the message bar,
			// so "yes" counts as enabled.
			boolean addMessageBar = !accountPrefs
					.getString(getString(R.string.prefkey_add_message_bar),
							"false").equalsIgnoreCase("false");
			if (addMessageBar) {
				for (int i = 0; i < replySettingKeys.length; i++) {
					String mode = accountPrefs.getString(
							getString(replySettingKeys[i]), "hidden");
					if (mode.equalsIgnoreCase("hidden") == false) {
						hasVisibleSettings = true;
						break;
					}
				}
			}
		}
		return hasVisibleSettings;
	}
	
	/**
	 * The layout is set before the presenter is built, and the presenter starts at the
	 * COMPOSE_MESSAGE step.
	 */
	private void setUpView(){
		setContentView(R.layout.landing_compose);

		fragmentController = new ComposePresenter(this,
				ComposeStep.COMPOSE_MESSAGE);
	}
	
	private void readIntentExtras() {
		intentExtras = getIntent().getExtras();
	}

	/**
	 * Results from the hosted dialogs and fragments go unchanged to the presenter, which picks the
	 * next screen from the action string.
	 */
	@Override
	public void onFragmentResult(
			Fragment fragment, String action, Bundle bundle) {
		fragmentController.onDialogClick(fragment, action, bundle);
	}

	/**
	 * Opens the login dialog with the remember-login option unchecked.
	 */
	public void showLoginDialog(
			AuthenticateAsyncRequest originalRequest, Bundle algorithmBundle) {
		this.showLoginDialog(originalRequest, false, algorithmBundle);
	}

	/**
	 * displays the dialog to login
	 * @param originalRequest original request of authentication
	 * @param rememberPassword initial state of the remember login option
	 * @param algorithmBundle extras passed on to the login dialog
	 */
	public void showLoginDialog(
			AuthenticateAsyncRequest originalRequest, boolean rememberPassword,
			Bundle algorithmBundle) {

		// A single Account with id 0 is built from the request's username and thread topic, so the
		// dialog offers only the identity that the request is for.
		Auth auth = originalRequest.getAuth();
		AndroidEnvelopeCover cover = originalRequest.getCover();
		Account[] accounts = { new Account(0, auth.getUsername(),
				cover.getThreadTopic(), "") };

		LoginDialogFragmentModel presenterModel = new LoginDialogFragmentModel();
		presenterModel.setAccounts(accounts);
		presenterModel.setRememberLogin(rememberPassword);

		// The dialog is added under the LOGIN_FRAGMENT tag, with algorithmBundle passed on to it.
		replaceFragment(0, LoginDialogFragment.newInstance(presenterModel,
				algorithmBundle), ScreenId.LOGIN_FRAGMENT.name());
	}

	public void showAccountSettings(Account selectedAccount,
			Bundle requestBundle) {
		// The temp preference file is rebuilt before the settings fragment is shown.
		migrateCallHomeCounts(selectedAccount);
		replaceFragment(R.id.landing_page_frame_view,
				EnvelopeSettingsFragment.newInstance(selectedAccount,
						requestBundle), ScreenId.SETTINGS_FRAGMENT.name());

	}

	/**
	 * shows the progress bar
	 * @param screenId identifier of progress bar
	 * @param step identifier of compose step
	 */
	public void showProgress(ScreenId screenId, ComposeStep step) {
		
		// The step is set first so that onSaveInstanceState records AUTHENTICATE and onResume can
		// show the progress again after recreation.
		fragmentController.getController().setCurrentStep(step);

		// The lookup uses the PROGRESS_FRAGMENT_ENCRYPT tag, while a new fragment is added under
		// screenId's name, so with that screenId the progress fragment is added only once.
		if (getFragmentManager().findFragmentByTag(
				ScreenId.PROGRESS_FRAGMENT_ENCRYPT.name()) == null) {
			//  create args to pass to progress fragment if we're re-adding
			Bundle showProgressBundle = new Bundle();
			replaceFragment(R.id.progressBar,
					ProgressFragment.newInstance(showProgressBundle),
					screenId.name());
		}

		// Progress is made visible before compose is hidden, and the options menu is invalidated
		// in between so that it matches the new screen.
		getScreenState(R.id.progressBar).setMode(View.VISIBLE);
		updateLayout();
		getScreenState(R.id.composeScreen).setMode(View.GONE);
	}

	/**
	 * Does nothing when the compose container holds no ComposeFragment.
	 */
	public void updateComposeFragment(boolean saveAsDraft, boolean isScheduled) {
		Fragment fragment = getFragment(R.id.composeScreen);
		if (fragment instanceof ComposeFragment) {
			((ComposeFragment) fragment).sendMessage(saveAsDraft, isScheduled);
		}
	}

	/**
	 * @see android.app.Activity#onRestoreInstanceState(android.os.Bundle)
	 */
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);

		// Both values may be null when no permission request was pending at save time.
		contactsBundle = savedInstanceState.getBundle("contactsBundle");
		attachFileBundle = savedInstanceState.getBundle("attachFileBundle");
	}

	@Override
	public void onRestoreComposeState(Bundle savedInstanceState) {
		super.onRestoreComposeState(savedInstanceState);

		// Any restored compose state sends the presenter back to the message step.
		fragmentController.getController().advanceToCompose(ComposeStep.COMPOSE_MESSAGE);
	}

	/**
	 * Does nothing when the bundle holds no Request. Without a payload, the caller's title and
	 * buttons are replaced by the register-to-login message with only an OK button (cancel id 0).
	 */
	public void routeManageMessages(ScreenId screenId, int callHomeType, int titleId, int actionId, int cancelId, Bundle bundle) throws StateSavedException{
		Request request = (Request) bundle.getParcelable(Request.class.getName());
		if (request != null){
			if (request.getPayload() != null){
				showDialog(screenId, callHomeType, titleId, actionId, cancelId, bundle);
			}else{
				showDialog(screenId, callHomeType, R.string.msg_register_to_login_on_manage_messages, R.string.reply_ok, 0, bundle);
			}
		}
	}

	/**
	 * passes the bundle on to the presenter
	 * @param extrasBundle
	 */
	@Override
	public void deliver(Bundle extrasBundle) throws StateSavedException{
	    fragmentController.onServiceEvent(extrasBundle);
    }

	/**
	 * show authenticate widget
	 * @param screenId screen identifier
	 * @param titleId title id
	 * @param msgId string resource id for message which prompts login
	 * @param okButton string resource id for Ok button
	 * @param cancelButton string resource id for Cancel button
	 * @param bundle extras for display
	 */
	public void showAuthenticatedFragment(ScreenId screenId, int titleId, int msgId, int okButton, int cancelButton, Bundle bundle) throws StateSavedException {

		// The stored password for this username and thread topic is cleared before the dialog
		// opens, so the user must enter it again.
		AuthenticateAsyncRequest request = (AuthenticateAsyncRequest) bundle.getParcelable(BaseRequest.class.getName());

		AccountPreferenceHandler.clearAccountPassword(request.getAuth().getUsername(), request.getCover().getThreadTopic());
		showDialog(screenId, titleId, msgId, okButton, cancelButton, bundle);
	}
	
	/**
	 * applies the entered credentials to the authentication request and
	 * prepares the message preferences for it
	 * @param bundle request and the response data of the login dialog
	 * @return request bundle, or null when the message settings can't be used
	 */
	public Bundle prepareAuthenticatedRequest(Bundle bundle) {

		// Same object as bundle, so the puts further down change the caller's bundle.
		Bundle fragmentBundle = bundle;
		InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(
                INPUT_METHOD_SERVICE);
		// getCurrentFocus returns null when no view has focus, which makes the getWindowToken call
		// throw; that case is caught and ignored.
		try{
		    inputMethodManager.hideSoftInputFromWindow(getCurrentFocus()
                    .getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}catch(NullPointerException nullPointerException){
			// no view has the focus
		}
		AuthenticateAsyncRequest original = (AuthenticateAsyncRequest) bundle.getParcelable(BaseRequest.class.getName());

		AndroidEnvelopeCover cover = original.getCover();
		Request request = original.getRequest();
		// The reused request is marked as an authentication for the SENT folder before its path
		// and cover are updated.
		request.setOperation(RequestStatus.AUTHENTICATE);
		request.setFolder(Folder.SENT);

		Auth auth = original.getAuth();
		// Keys written by the login dialog's response; a missing password gives null and a missing
		// remember flag gives false.
		auth.setPassword(bundle.getString("ResponsePassword"));
		auth.setRememberMe(bundle.getBoolean("ResponseRememberPassword"));

		// The millisecond time makes the new file name unique for each authentication of the same
		// username and thread topic.
		long accountTime = System.currentTimeMillis();

		// copy preferences to new timestamped file
		Uri oldUri = UriBuilder.configUri(auth.getUsername() + "_" + cover.getThreadTopic());
		Uri newUri = UriBuilder.configUri(auth.getUsername() + "_" + cover.getThreadTopic() + "_" + accountTime);
		String oldDstacFileName = oldUri.getAuthority() + "/" + oldUri.getPath() + "_temp";
		String newDstacFileName = newUri.getAuthority() + "/" + newUri.getPath();

		SharedPreferences oldPrefs = getSharedPreferences(oldDstacFileName, 0);
		SharedPreferences newPrefs = getSharedPreferences(newDstacFileName, 0);

		EncryptionPrefs prefHelper = new EncryptionPrefs(this);
		// The new file is written once here and stays on disk even if a check below returns null.
		prefHelper.copyEncryptedPrefs(oldPrefs, newPrefs);

		Bundle extras = null;
		AndroidEnvelopeContent androidEnvelopeContent = (AndroidEnvelopeContent) intentExtras.getParcelable(AndroidEnvelopeContent.class.getName());
		if (androidEnvelopeContent != null){
			extras = androidEnvelopeContent.getExtras();
		}

		// Bundle.getString returns null for entries that are not strings, so such extras are
		// written as null values.
		if (extras != null){
			Set<String> keys = extras.keySet();
			SharedPreferences.Editor prefsEdit = newPrefs.edit();
			for (String key: keys){
				String value = extras.getString(key);
				PreferenceUtils.putPreferenceValue(this, prefsEdit, key, value, false);
			}
			prefsEdit.commit();
		}

		// convert duration preferences to absolute time if not already done
		if (!newPrefs.contains(getString(R.string.prefkey_default_expiration))) {
			PreferenceUtils.makeDurationsAbsolute(newPrefs, getResources());
		}

		// check to make sure that the expiration and return receipt times have
		// not already expired.
		// if either has, display an obsolete message, show the message
		// settings and return no data
		if (!PreferenceUtils.isNotExpired(newPrefs, getResources(),
				R.string.prefkey_default_expiration)) {
			Toast.makeText(getApplicationContext(),
					R.string.msg_obsolete_expiration, Toast.LENGTH_LONG).show();
			showMessageSettings();
			return null;
		}
		if (!PreferenceUtils.isNotExpired(newPrefs, getResources(),
				R.string.prefkey_default_readby)) {
			Toast.makeText(getApplicationContext(), R.string.msg_obsolete_readby,
					Toast.LENGTH_LONG).show();
			showMessageSettings();
			return null;
		}

		// display a message if the expiration or return receipt delta is too
		// small
		if (!PreferenceUtils.isExpirationFarEnough(newPrefs, getResources(),
				R.string.prefkey_default_expiration)) {
			Toast.makeText(getApplicationContext(), R.string.msg_processing,
					Toast.LENGTH_LONG).show();
			showMessageSettings();
			return null;
		}

		if (!PreferenceUtils.isExpirationFarEnough(newPrefs, getResources(),
				R.string.prefkey_default_readby)) {
			Toast.makeText(getApplicationContext(), R.string.msg_processing,
					Toast.LENGTH_LONG).show();
			showMessageSettings();
			return null;
		}

		// An absent message-security key is passed to levelToValue as the empty string, and the
		// parsed priority falls back to "10" when its result cannot be parsed.
		String messageSecurity = Priority.levelToValue(newPrefs.getString(
				getString(R.string.prefkey_message_security), ""));

		cover.setPriority(PreferenceConverter.parseIntOrDefault(messageSecurity,
				String.valueOf(10)));
		cover.setSender(auth.getUsername());
		// The request carries the same file name that is stored as the active preferences.
		request.setPath(newDstacFileName);

		setActivePreferences(newDstacFileName);
		// Progress is shown before the bundle is returned, so the screen switches even though the
		// caller has not started the request yet.
		showProgress(ScreenId.PROGRESS_FRAGMENT_ENCRYPT,
				ComposeStep.AUTHENTICATE);

		// These puts go into the caller's bundle, while the value returned comes from
		// original.toBundle().
		fragmentBundle.putParcelable(Request.class.getName(), request);
		fragmentBundle.putParcelable(
				AndroidEnvelopeCover.class.getName(), cover);

		// The thread topic is reused as the session id.
		original.setSessionId(cover.getThreadTopic());
		original.setAuth(auth);
		original.setRequest(request);
		original.setCover(cover);

		return original.toBundle();

	}

	/**
	 * starts the request held by the bundle
	 * @param bundle request extras
	 */
	@Override
	public void restoreState(Bundle bundle){
		// The saved bundle is started again as a request.
		startRequest(bundle);
	}
	
	/**
	 * handles the status of an authentication result
	 * @param bundle extras
	 */
	public void handleAuthenticationResult(Bundle bundle) throws StateSavedException{

		// Fragment transactions after state saving fail on Android, so any state from PAUSED
		// onward throws StateSavedException and lets the caller deliver the result later.
		LifecycleState state = this.getLifecycleOwner().getState();
		if (state == LifecycleState.STOPPED || state == LifecycleState.DESTROYED || state == LifecycleState.STATE_SAVED || state == LifecycleState.PAUSED){
			throw new StateSavedException("Activity already has its state saved");
		}
		
		Request request = (Request) bundle.getParcelable(Request.class.getName());
		// A retry count of 0 means the login succeeded and encryption starts. Any other count
		// returns to compose and shows an authentication-failure alert whose text comes from
		// getPostXErrorMessage(retries), with only an OK button.
		int retries = request.getRetries();
		if (retries == 0) {
			fragmentController.getController().startEncryption(bundle);
		} else {
			fragmentController.getController().advanceToCompose(
					ComposeStep.COMPOSE_MESSAGE);
			fragmentController
					.getController()
					.showComposeFragment(ScreenId.ALERT_AUTHENTICATION_FAILURE,
							0,
							CommonMethods.getPostXErrorMessage(retries),
							R.string.reply_ok,
							0,
							bundle,
							ComposeStep.COMPOSE_MESSAGE
									.ordinal());
		}
	}
	
	/**
	 * switches the view to show the login fragment
	 * @param actionBundle extras
	 */
	public void showLoginFromRequest(Bundle actionBundle) {
		// The whole action bundle is passed on as the login dialog's extras.
		AuthenticateAsyncRequest originalRequest = (AuthenticateAsyncRequest) actionBundle.getParcelable(BaseRequest.class.getName());
		showLoginDialog(originalRequest, actionBundle);
	}

	/**
	 * A null bundle is replaced by an empty one. A ComposeFragment is created only when the
	 * container has none, so an existing one keeps its state and the bundle is then ignored.
	 */
	public void showComposeScreen(Bundle fragmentBundle) {
		fragmentController.getController().setCurrentStep(
				ComposeStep.COMPOSE_MESSAGE);

		if (fragmentBundle == null) {
			fragmentBundle = new Bundle();
		}

		if (!hasFragment(R.id.composeScreen)) {
			replaceFragment(R.id.composeScreen,
					ComposeFragment.newInstance(fragmentBundle),
					ScreenId.COMPOSE_FRAGMENT.name());
		}
	}

	/**
	 * Account ids are the string forms of the cover's attachments. The id matching the stored
	 * default account (which defaults to "1") is selected; if none matches, index 0 is used. For
	 * example, ids ["4","7"] with default "7" select index 1. The list needs at least one entry,
	 * because index 0 of an empty array throws, and Long.parseLong throws on an id that is not
	 * numeric.
	 */
	public void showSettingsForAccount(Bundle fragmentBundle) {
		if (fragmentBundle == null) {
			fragmentBundle = new Bundle();
		}

		if (!hasFragment(R.id.landing_page_frame_view)) {
			AndroidEnvelopeCover cover = AndroidEnvelopeCover
					.fromBundle(fragmentBundle);
			List<SingleRecipient> to = cover.getAttachments();
			String[] accountIds = new String[to.size()];
			for (int i = 0; i < to.size(); i++) {
				accountIds[i] = to.get(i).toString();
			}

			SharedPreferences mailPrefs = getSharedPreferences(ApplicationContext.class.getName(), 0);
			String defaultAccountId = mailPrefs.getString(getString(R.string.prefkey_default_account), "1");
			// find the default account id, and use that as the selected account
			int selectedAccountIndex = 0;
			for (int i = 0; i < accountIds.length; i++) {
				if (accountIds[i].equals(defaultAccountId)) {
					selectedAccountIndex = i;
					break;
				}
			}

            DatabaseProvider dbManager = DatabaseManager.getDatabase();
            // The id is looked up as a SecureAccount; its account id gives the Account, whose user
            // name and config path are then replaced by the secure account's server and config
            // path.
            SecureAccount secureAccount = dbManager.getContactDao().findById(
					Long.parseLong(accountIds[selectedAccountIndex]));
            Account selectedAccount = dbManager.getAccountDao().findById(secureAccount.getAccountId());
            selectedAccount.setUserName(secureAccount.getServer());
            selectedAccount.setConfigPath(secureAccount.getConfigPath());

			// The temp preferences are rebuilt from that replaced config path.
			migrateCallHomeCounts(selectedAccount);

			replaceFragment(R.id.landing_page_frame_view,
					EnvelopeSettingsFragment.newInstance(selectedAccount,
							fragmentBundle), ScreenId.SETTINGS_FRAGMENT.name());
		}
	}


	/**
	 * builds the appropriate attributes for native mail
	 * @param extras
	 */
	public void sendWithNativeClient(Bundle extras) {
		// The step is set to ENVELOPE_CREATED before the mail intent is built.
		fragmentController.getController().setCurrentStep(ComposeStep.ENVELOPE_CREATED);

		Intent mailIntent = new Intent(Intent.ACTION_SEND, Uri.parse("mailto:"));
		mailIntent.setType("text/html");
		mailIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);

		NativeSendAsyncRequest asyncRequest = (NativeSendAsyncRequest) extras.getParcelable(BaseRequest.class.getName());
		AndroidEnvelopeCover cover = asyncRequest.getEnvelopeCover();

		// Each recipient list is added only when non-empty, using each recipient's string form.
		if (cover.getToRecipients().size() > 0){
			List<SingleRecipient> to = cover.getToRecipients();
			String[] recipients = new String[to.size()];
			for (int i=0; i < to.size(); i++){
				recipients[i] = to.get(i).toString();
			}
			mailIntent.putExtra(Intent.EXTRA_EMAIL, recipients);
		}

		if (cover.getCcRecipients().size() > 0){
			List<SingleRecipient> cc = cover.getCcRecipients();
			String[] recipients = new String[cc.size()];
			for (int i=0; i < cc.size(); i++){
				recipients[i] = cc.get(i).toString();
			}
			mailIntent.putExtra(Intent.EXTRA_CC, recipients);
		}

		if (cover.getBccRecipients().size() > 0){
			List<SingleRecipient> bcc = cover.getBccRecipients();
			// BCC recipients are filtered against the cover's correlation id, and the extra is
			// added only when the result's first entry is non-null.
			String[] recipients = MailAccountUtils.filterRecipientsExcluding(bcc, cover.getCorrelationId());
			if (recipients.length > 0 && recipients[0] != null){
				mailIntent.putExtra(Intent.EXTRA_BCC, recipients);
			}
		}

		mailIntent.putExtra(Intent.EXTRA_SUBJECT, cover.getSubject());

		try {

			// The stored message file is found by username, thread topic, the SENT folder and the
			// cover's references, then renamed in its own directory to the references value, so
			// the attachment carries that name.
			Uri messageUri = UriBuilder.metaUri(
					asyncRequest.getAuth().getUsername() + "_" + cover.getThreadTopic(), Folder.SENT, cover.getReferences());

			File messageFile = ((ContentStorage)ApplicationContext.getStorage(ControllerType.STORAGE)).getFile(messageUri);
			File path = new File(messageFile.getParent() + "/" + cover.getReferences());
			messageFile.renameTo(path);

			mailIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(path));
			mailIntent.putExtra(Intent.EXTRA_TEXT, extras.getString("messageBodyText"));
			mailIntent.putExtra(Intent.EXTRA_HTML_TEXT, extras.getString("messageBodyHtml"));

			// The chooser is started and the activity finishes right away; attachments are enabled
			// again for the next compose.
			startActivity(Intent.createChooser(mailIntent, getString(R.string.title_choose_transport)));

            finish();

			ComposeFragment.setAttachmentsEnabled(true);

		} catch (FileNotFoundException fnfe) {
			// A FileNotFoundException is logged with its full stack trace and shown as a short
			// toast, and the activity stays open.
			ApplicationContext.getAppComponent().onMessage(LandscapeCompose.class.getName() + ".startChooser: " + ExceptionUtils.getFullStackTrace(fnfe));
			this.showToast(getString(R.string.msg_storage_access_problem), Toast.LENGTH_SHORT);
		}
	}

	public void sendNativeRequest(Bundle extras) {
		NativeSendAsyncRequest asyncRequest = ((NativeSendAsyncRequest) extras
				.getParcelable(BaseRequest.class.getName()));
		Request request = (Request) extras.getParcelable(Request.class
				.getName());
		// The existing request is reused as a native send with its retry count reset to 0.
		request.setOperation(RequestStatus.NATIVE_SEND);
		request.setRetries(0);
		asyncRequest.setRequest(request);
		startRequest(asyncRequest.toBundle());
	}

	/**
	 * turns the encrypted message into a native send request and starts it
	 * @param extras request and message content
	 */
	public void sendEncryptedMessage(Bundle extras) {

		EncryptAsyncRequest original = (EncryptAsyncRequest) extras
				.getParcelable(BaseRequest.class.getName());
		Auth auth = original.getAuth();
		Request request = (Request) extras.getParcelable(Request.class
				.getName());
		AndroidEnvelopeCover cover = original.getEnvelopeCover();
		AndroidEnvelopeContent content = original.getEnvelopeContent();
		String messageBodyHtml = extras.getString("messageBodyHtml");
		String messageBodyText = extras.getString("messageBodyText");

		// The native request is keyed by the thread topic and takes the auth, cover and content of
		// the encryption request.
		NativeSendAsyncRequest nativeRequest = new NativeSendAsyncRequest();
		request.setOperation(RequestStatus.NATIVE_SEND);
		nativeRequest.setRequestKey(cover.getThreadTopic());
		nativeRequest.setAuth(auth);
		nativeRequest.setRequest(request);
		nativeRequest.setEnvelopeCover(cover);
		nativeRequest.setEnvelopeContent(content);

		Bundle nativeRequestBundle = nativeRequest.toBundle();
		// The HTML and text bodies are copied by key so that sendWithNativeClient can put them
		// into the mail intent.
		nativeRequestBundle.putString("messageBodyHtml", messageBodyHtml);
		nativeRequestBundle.putString("messageBodyText", messageBodyText);

		Message message = (Message) extras.getParcelable(Message.class
				.getName());
		// The message's database id is set through an ExtrasBundle built around
		// nativeRequestBundle before that bundle is started.
		ExtrasBundle bundle = new ExtrasBundle(nativeRequestBundle);
		bundle.setMessageDbId(message.getId());

		startRequest(nativeRequestBundle);
	}

	/**
	 * opens the contact picker dialog
	 * @param bundle extras for the contact picker
	 */
	@SuppressLint("NewApi")
	public void pickContact(Bundle bundle) {
	    // Before Android M, permissions are granted at install, so only M and later ask at
	    // runtime. Request code 100 is matched in onRequestPermissionsResult.
	    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && checkSelfPermission(android.Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
	      // If we do not have permission, then request permission
	      contactsBundle = bundle;
	      requestPermissions(new String[]{android.Manifest.permission.READ_CONTACTS}, 100);
	   // If we have permission, then display the contacts
	   } else {
		        // The picker opens only when at least one contact has an email address; otherwise
		        // a short toast is shown.
		        int contactCount = countContacts();
		        if (contactCount > 0) {
	                replaceFragment(0, ContactPickerDialogFragment.newInstance(
	                        R.string.title_import_contacts, bundle),
	                        ScreenId.ALERT_CONTACT_CHOOSER.name());
		    } else {
		        Toast.makeText(this, R.string.msg_no_contacts, Toast.LENGTH_SHORT).show();
			}
	   }
		
	}

	/**
	 * shows the compose screen
	 */
	public void hideProgressShowCompose() {
		fragmentController.getController().setCurrentStep(ComposeStep.COMPOSE_MESSAGE);
		getScreenState(R.id.progressBar).setMode(View.GONE);
		updateLayout();
		getScreenState(R.id.composeScreen).setMode(View.VISIBLE);
	}

	@SuppressLint("NewApi")
	public void attachFile(Bundle bundle) {
	    // Request code 101 is matched in onRequestPermissionsResult, which calls this method again
	    // once access is granted.
	    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
	      // Marshmallow+
	      if (checkSelfPermission(android.Manifest.permission.READ_EXTERNAL_STORAGE)
	              != PackageManager.PERMISSION_GRANTED) {
	        // If we do not have permission, then request permission
	        attachFileBundle = bundle;
	        requestPermissions(new String[] {
	            android.Manifest.permission.READ_EXTERNAL_STORAGE
	        }, 101);
	        return;
	      }
	    }
	    // Any failure to find the fragment or open the picker is logged and not rethrown.
	    try {
	        ComposeFragment composeFragment = (ComposeFragment) getFragment(R.id.composeScreen);
	        if (composeFragment != null){
	        	composeFragment.openFilePicker();
	        }
	    } catch (Exception e) {
	        ApplicationContext.getAppComponent().onMessage(ComposeFragment.class.getName() + ".onAttachFileClicked: " + ExceptionUtils.getFullStackTrace(e));
	    }
	}


	/**
	 * super is not called, so back never closes the activity here. It clears dialogs when the
	 * settings frame is visible and otherwise dismisses progress; in both cases attachments are
	 * enabled again.
	 */
	@Override
    public void onBackPressed() {
        if (findViewById(R.id.landing_page_frame_view).getVisibility() == View.VISIBLE) {
            fragmentController.clearDialogs();
        } else {
            fragmentController.dismissProgress();
        }
        ComposeFragment.setAttachmentsEnabled(true);
    }
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// setUpView must run before the presenter is used. A null savedInstanceState tells
		// handleSendOutcome that this is a first start.
		super.onCreate(savedInstanceState);
        setUpView();
        
		//  Retrieve extras from the intent
		readIntentExtras();
		fragmentController.handleSendOutcome(savedInstanceState == null, savedInstanceState, getIntent().getExtras());
		// Only MESSAGE_SETTINGS and AUTHENTICATE are restored here; onResume then reopens the
		// matching screen.
		if (savedInstanceState != null) {
			ComposeStep step = (ComposeStep) savedInstanceState
					.getSerializable(ComposeStep.class.getName());
			if (step != null && step.equals(ComposeStep.MESSAGE_SETTINGS)) {
				fragmentController.getController().setCurrentStep(
						ComposeStep.MESSAGE_SETTINGS);
			} else if (step != null && step.equals(ComposeStep.AUTHENTICATE)) {
				fragmentController
						.getController()
						.setCurrentStep(ComposeStep.AUTHENTICATE);
			}
		}
		
	}

	@Override
	protected void onPause() {
		// Only the framework's pause runs here.
		super.onPause();
	}

	@Override
	 public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// grantResults is empty when the request is cancelled, which is treated as a denial.
		if (requestCode == 100) { // contacts
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				// Use a handler to help clean up the permission request dialog
				new Handler().postDelayed(new LandscapeComposeRunnable(this), 200);
			} else {
				// Permission was denied, so alert user
				Toast.makeText(this,
						getResources().getString(R.string.cant_add_recipient),
						Toast.LENGTH_SHORT).show();
			}
		}else if (requestCode == 101){ //attach file
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				// Permission is now granted, so this call goes straight to the file picker with
				// the saved bundle.
				attachFile(attachFileBundle);
			} else {
				// Permission was denied, so alert user
				Toast.makeText(this,
						getResources().getString(R.string.cant_attach_file),
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		// For example, after recreation in the AUTHENTICATE step the progress screen is shown
		// again; any other step leaves the layout as it is.
		ComposeStep state = fragmentController.getController()
				.getCurrentStep();
		if (state != null && state.equals(ComposeStep.MESSAGE_SETTINGS)) {
			showMessageSettings();
		} else if (state != null && state.equals(ComposeStep.AUTHENTICATE)) {
			showProgress(ScreenId.PROGRESS_FRAGMENT_ENCRYPT,
					ComposeStep.AUTHENTICATE);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle state) {
		super.onSaveInstanceState(state);

		ComposeStep step = fragmentController.getController().getCurrentStep();
		// The step and both bundles may be null; Bundle accepts null values for them.
		state.putSerializable(ComposeStep.class.getName(), step);
		state.putBundle("contactsBundle", contactsBundle);
		state.putBundle("attachFileBundle", attachFileBundle);
	}
	
	/**
	 * shows the message settings of the selected account, if any of them is
	 * visible
	 */
	public void showMessageSettings() {

		// Needs a ComposeFragment in the compose container with a selected account, because both
		// are dereferenced.
		ComposeFragment composeFragment = (ComposeFragment) getFragment(R.id.composeScreen);
		Account account = composeFragment.getSelectedAccount();
		SharedPreferences accountSettings = getSharedPreferences(
				account.getConfigPath(), 0);

		// When nothing is visible only a toast is shown, and the step and layout stay unchanged.
		if (hasVisibleSettings(accountSettings) == false) {
			Toast.makeText(this, R.string.msg_no_visible_settings,
					Toast.LENGTH_SHORT).show();
			return;
		}

		fragmentController.getController()
				.setCurrentStep(ComposeStep.MESSAGE_SETTINGS);
		getScreenState(R.id.composeScreen).setMode(View.GONE);
		getScreenState(R.id.landing_page_frame_view).setMode(View.VISIBLE);
		invalidateOptionsMenu();
	}

	/**
	 * goes on with a checked message: the login and the send start
	 * @param bundle authentication request of the message
	 */
	public void closeCompose(Bundle bundle) {
		// The request wraps the authentication request and the full bundle, and invoke receives
		// this activity three times.
		ComposeFragmentAuthenticateRequest request = new ComposeFragmentAuthenticateRequest();
		request.setAuthRequest((AuthenticateAsyncRequest) bundle.getParcelable(BaseRequest.class.getName()));
		request.setExtras(bundle);
		request.invoke(this, this, this);
	}

	/**
	 * the login was cancelled: back to the message
	 */
	public void finishCompose() {
		// A cancelled login returns the presenter to the message step.
		fragmentController.getController().advanceToCompose(ComposeStep.COMPOSE_MESSAGE);
	}

	/**
	 * the preference file the send in progress uses
	 */
	void setActivePreferences(String fileName) {
		// Called by prepareAuthenticatedRequest with the timestamped file name.
		activePreferences = fileName;
	}

	void updateLayout() {
		// Layout updates here come down to rebuilding the options menu.
		invalidateOptionsMenu();
	}

	@Override
	public void recreateView() {
		// Recreates the activity; onSaveInstanceState then keeps the current step and the pending
		// bundles.
		recreate();
	}

	/**
	 * closes the open dialogs
	 */
	public void navigateBack() {
		// Back navigation from a dialog only clears the presenter's dialogs.
		fragmentController.clearDialogs();
	}

	public void refreshCompose() {
		ComposeFragment composeFragment = (ComposeFragment) getFragment(R.id.composeScreen);
		// Does nothing when no compose fragment is attached.
		if (composeFragment != null) {
			composeFragment.focusToField();
		}
	}

	/**
	 * @return how many contacts with an email address the user has
	 */
	public int countContacts() {
		// The cursor is closed in finally, both on return and on exception.
		Cursor cursor = null;
		try {
			String[] projection = new String[]{ContactsContract.CommonDataKinds.Email._ID, ContactsContract.CommonDataKinds.Email.DISPLAY_NAME, ContactsContract.CommonDataKinds.Email.DATA};
			// Rows whose email data is empty are excluded, so only contacts with an address are
			// counted; the projection and the order do not change the count.
			String where = ContactsContract.CommonDataKinds.Email.DATA + " NOT LIKE ''";
			String orderBy = ContactsContract.CommonDataKinds.Email.DISPLAY_NAME + " ASC";
			cursor = this.query2(ContactsContract.CommonDataKinds.Email.CONTENT_URI, projection, where, null, orderBy);
			return cursor.getCount();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}
}

/*
 * Hosts the phone settings screens and sends every user action through one TaskRegistry:
 * preference clicks by preference key, dialog results by screen id and fragment action, and menu
 * items by item id. registerActions fills the registry in onCreate, and each handler looks up a
 * task and runs it with the incoming bundle, ignoring keys that have no task. Depending on the
 * launch extras the screen opens on one account's settings or on the account list, and accountId
 * keeps the shown account for openEmailClient.
 */
package com.cisco.bce.ui;

import android.annotation.TargetApi;
import android.app.ActionBar;
import android.app.Fragment;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceFragment;
import android.view.MenuItem;

import com.cisco.bce.R;
import com.cisco.bce.applicationController.AlarmScheduler;
import com.cisco.bce.applicationController.BaseBCEActivity;
import com.cisco.bce.applicationController.task.BaseTask;
import com.cisco.bce.applicationController.task.TaskRegistry;
import com.cisco.bce.db.DatabaseManager;
import com.cisco.bce.dbObject.Account;
import com.cisco.bce.emailclient.util.MailAccountUtils;
import com.cisco.bce.fragment.ScreenId;
import com.cisco.bce.host.FragmentResultCallback;
import com.cisco.bce.preference.AccountListFragment;
import com.cisco.bce.preference.AccountPreferenceFragment;
import com.cisco.bce.preference.AccountPreferenceHandler;
import com.cisco.bce.preference.GeneralSettingsFragment;
import com.cisco.bce.settings.PreferenceActionListener;
import com.cisco.bce.utils.FragmentAction;

public class SettingsPhone extends BaseBCEActivity implements
		ActionBar.OnNavigationListener,PreferenceActionListener, FragmentResultCallback {

	AccountPreferenceHandler settingsPreferences;

	/**
	 * Id of the account passed in the extras or last shown; openEmailClient reloads that account
	 * from the database.
	 */
	long accountId;
	private TaskRegistry actionMap = new TaskRegistry();

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void registerActions() {
		// Three key types share the registry: preference key strings, ScreenId and FragmentAction
		// pairs, and Integer menu item ids. The remove account preference maps to a
		// ConfirmDialogTask built with ScreenId.ALERT_DELETE, the same screen id whose OK result
		// maps to RemoveAccountConfirmedTask.
		actionMap.putTask(
				getString(R.string.prefkey_account_server_settings),
				new ExpandItemListener(this));
		actionMap.putTask(ScreenId.SEND_DIAGNOSTICS,
				FragmentAction.OK, new SendDiagnosticsConfirmedTask(this));
		actionMap.putTask(ScreenId.ALERT_DELETE,
				FragmentAction.OK, new RemoveAccountConfirmedTask(this));
		actionMap.putTask(ScreenId.ALERT_DELETE_CONTENT,
				FragmentAction.OK, new DeleteContentConfirmedTask(this));
		actionMap.putTask(
				getString(R.string.prefkey_send_diagnostic_message),
				new SendDiagnosticMessageTask(this));
		actionMap.putTask(
				getString(R.string.prefkey_report_problem),
				new ReportProblemTask(this));
		actionMap.putTask(
				getString(R.string.prefkey_clear_password_cache),
				new ClearPasswordCacheTask(this));
		actionMap.putTask(
				getString(R.string.prefkey_reset_uuid),
				new ResetUuidTask(this));
		actionMap.putTask(
				getString(R.string.prefkey_remove_account), new ConfirmDialogTask(
						this, ScreenId.ALERT_DELETE, R.string.title_remove_account, R.string.prompt_remove_account, R.string.reply_ok, R.string.reply_cancel, 0));
        actionMap.putTask(Integer.valueOf(android.R.id.home),
                new ItemClickListener(this));
        actionMap.putTask(ScreenId.ALERT_DELETE_CACHE_SIZE,
                FragmentAction.OK, new DeleteCacheBySizeTask(this));
        actionMap.putTask(ScreenId.ALERT_DELETE_CACHE_DURATION,
                FragmentAction.OK, new DeleteCacheByDurationTask(this));
	}

	@Override
	public void onFragmentResult(Fragment fragment, String screen,
			Bundle result) {
		// The screen name must match a ScreenId constant or valueOf throws
		// IllegalArgumentException; any other action on a known screen finds no task and is
		// dropped.
		BaseTask action = actionMap.getTask(
				ScreenId.valueOf(screen),
				FragmentAction.fromBundle(result));
		if (action != null) {
			action.setArguments(result).run();
		}
	}

	@Override
	public void onPreferenceAction(android.preference.Preference preference,
			Bundle params) {
		// Preferences whose key has no registered task do nothing here.
		BaseTask action = actionMap.getTask(preference
				.getKey());
		if (action != null) {
			action.setArguments(params).run();
		}
	}

	/**
	 * Shows the general settings, or the settings of the given account.
	 */
	public void showAccountSettings(Account account, boolean addtoBackStack) {
		PreferenceFragment fragment;
		// An id of -1 selects the general settings; any other id opens that account's preferences
		// with the id as the accountId argument, for example id 7 gives a bundle with accountId 7.
		if (account.getId() == -1L) {
			fragment = new GeneralSettingsFragment();
		} else {

			accountId = account.getId();
			fragment = new AccountPreferenceFragment();
			Bundle bundle = new Bundle();
			bundle.putLong("accountId", account.getId());
			fragment.setArguments(bundle);
			account.setDisplayName(account.getLabel());
		}
		// With addtoBackStack, back returns to the fragment being replaced; otherwise
		// replaceFragment is used with the same tag.
		if (addtoBackStack) {
			getFragmentManager()
					.beginTransaction()
					.replace(R.id.landingScreen, fragment,
							"ACCOUNT_PREFERENCE_FRAGMENT_TAG")
					.addToBackStack("SETTINGS_BACKSTACK").commit();
		} else {
			replaceFragment(R.id.landingScreen, fragment,
					"ACCOUNT_PREFERENCE_FRAGMENT_TAG");
		}
	}

	public void addAccount() {
		launchIntent(new Intent(this, AddAccountPickServiceScreen.class));
	}
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.clear_layout);
		// Enables the up button on the tool bar.
		ActionBar actionBar = getActionBar();
		actionBar.setHomeButtonEnabled(true);
		actionBar.setDisplayHomeAsUpEnabled(true);

		AlarmScheduler scheduler = new AlarmScheduler(this);
		settingsPreferences = new AccountPreferenceHandler(this, scheduler);

		// The registry has to be filled before any handler looks up tasks.
		registerActions();

		Bundle bundle = getIntent().getExtras();

		if (bundle != null) {
			// An accountId extra opens that account directly, with no back stack entry; otherwise,
			// or with no extras at all, the account list is shown.
			if (bundle.containsKey("accountId")) {
				accountId = bundle.getLong("accountId");
				Account account = DatabaseManager.getDatabase().getAccountDao()
						.findById(accountId);
				showAccountSettings(account, false);
			} else {
				replaceFragment(R.id.landingScreen,
						new AccountListFragment(),
						"PHONE_PREFERENCE_FRAGMENT_TAG");
			}
		} else {
			replaceFragment(R.id.landingScreen, new AccountListFragment(),
					"PHONE_PREFERENCE_FRAGMENT_TAG");

		}
	}

	@Override
	public boolean onNavigationItemSelected(int itemPosition, long itemId) {
		// Returning false leaves navigation list selections unhandled.
		return false;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		BaseTask task = actionMap.getTask(Integer.valueOf(item.getItemId()));
		// A registered menu task sets the return value through the Boolean its call yields; other
		// items get the default handling.
		return task != null ? (Boolean) task.call() : super
				.onOptionsItemSelected(item);
	}
	
	public void openEmailClient() {
		Account account = DatabaseManager.getDatabase().getAccountDao()
				.findById(accountId);
		startActivity(MailAccountUtils.createAccountSettingsIntent(this, account));
	}
	

	@Override
	public void recreateView() {
	}
}

package com.cisco.bce.preference;

import android.app.Activity;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceGroup;

import com.cisco.bce.R;
import com.cisco.bce.applicationController.ApplicationContext;
import com.cisco.bce.db.DatabaseManager;
import com.cisco.bce.dbObject.LogLevel;
import com.cisco.bce.dbObject.Account;
import com.cisco.bce.dbObject.SecureAccount;
import com.cisco.bce.emailclient.util.MailAccountUtils;

import java.util.List;

/**
 * Global app settings, kept in the preference file named after ApplicationContext.
 */
public class GeneralSettingsFragment extends PreferenceFragment implements Preference.OnPreferenceChangeListener {

	private String getAccountSummary(long id) {
		SecureAccount secureAccount = DatabaseManager.getDatabase().getContactDao().findById(id);
		String summary = null;
		if (secureAccount != null) {
			// Shows the mail account label followed by the secure account label in brackets. Null
			// when no secure account has that id.
			summary = DatabaseManager.getDatabase().getAccountDao().findById(secureAccount.getAccountId()).getLabel() + " (" + secureAccount.getServer() + ")";
		}
		return summary;
	}

	private void removeUnavailablePreferences(PreferenceGroup group) {
		// Removing an entry shifts later indexes down, so the one after a removed preference is
		// skipped in this pass.
		for (int i = 0; i < group.getPreferenceCount(); i++) {
			Preference preference = group.getPreference(i);
			if (preference instanceof PreferenceGroup) {
				removeUnavailablePreferences((PreferenceGroup) preference);
			}
			if (preference != null && preference.getKey().equals(getString(R.string.prefkey_default_account))) {
				if (!MailAccountUtils.hasEncryptedAccount(getActivity())) {
					group.removePreference(preference);
				}
			}
		}
	}

	/**
	 * Registers this fragment as listener on every preference and fills summaries from stored
	 * values.
	 */
	private void initSummaries(PreferenceGroup group) {
		for (int i = 0; i < group.getPreferenceCount(); i++) {
			Preference preference = group.getPreference(i);
			preference.setOnPreferenceChangeListener(this);
			if (preference instanceof PreferenceGroup) {
				initSummaries((PreferenceGroup) preference);
			}
			String summary = null;
			if (preference instanceof DefaultAccountDialogPreference && preference.getKey().equals(getString(R.string.prefkey_default_account))) {
				List<Account> secureAccounts = MailAccountUtils.getEncryptedAccounts(getActivity());
				if (secureAccounts.size() > 0) {
					((DefaultAccountDialogPreference) preference).setAccounts(secureAccounts);
					// The default account id is stored as a string; "-1" means none chosen.
					String accountId = getActivity().getSharedPreferences(ApplicationContext.class.getName(), Activity.MODE_PRIVATE).getString(preference.getKey(), "-1");
					if (!accountId.equals("-1")) {
						summary = getAccountSummary(Long.parseLong(accountId));
					}
				}
			} else if (preference instanceof BceSwitchPreference && preference.getKey().equals(getString(R.string.prefkey_call_home_enabled))) {
				boolean value = group.getSharedPreferences().getBoolean(getString(R.string.prefkey_call_home_enabled), false);
				((BceSwitchPreference) preference).setChecked(value);
			}  else if(preference.getKey().equals(getString(R.string.prefkey_detailed_logging))) {
				// Detailed logging counts as on whenever the stored log level differs from the
				// default level.
				boolean checked = !getPreferenceScreen().getSharedPreferences().getString(getString(R.string.prefkey_diagnostic_log_level), getString(R.string.pref_dv_diagnostic_log_level)).equals(getString(R.string.pref_dv_diagnostic_log_level));
				((BceSwitchPreference)preference).setChecked(checked);
			} else if (preference instanceof BceSwitchPreference) {

			} else {
				summary = getPreferenceScreen().getSharedPreferences().getString(preference.getKey(), null);
			}
			if (summary != null) {
				preference.setSummary(summary);
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getPreferenceManager().setSharedPreferencesName(ApplicationContext.class.getName());
		addPreferencesFromResource(R.xml.general_preferences);
		getActivity().setTitle(R.string.general_settings_title);
		if (getActivity() instanceof MainPreferenceActivity) {
			((MainPreferenceActivity) getActivity()).showBreadCrumbs(getString(R.string.general_settings_title), null);
			((MainPreferenceActivity)getActivity()).setCurrentFragment(this);
		}
		initSummaries(getPreferenceScreen());
		// Runs after initSummaries, so a removed preference has already had its summary set.
		removeUnavailablePreferences(getPreferenceScreen());
	}
	
	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		String summary = null;
		if (preference.getKey().equals(getString(R.string.prefkey_default_account))) {
			// The new value is an account id in string form; a value that is not a number throws.
			summary = getAccountSummary(Long.parseLong(newValue.toString()));
		} else if (preference instanceof BceSwitchPreference) {
			// doesn't have a summary
		} else {
			summary = newValue.toString();
		}
		if (summary != null) {
			preference.setSummary(summary);
		}
		
		// Apply the detailed logging choice to the app component.
		if(preference.getKey().equals(getString(R.string.prefkey_detailed_logging))) {
			String level;
			if((Boolean)newValue) {
				level = getString(R.string.pref_detailed_logging_in);
			} else {
				level = getString(R.string.pref_dv_diagnostic_log_level);
			}
			
			ApplicationContext.getAppComponent().setBackendLevel(LogLevel.fromName(level).ordinal());
			getPreferenceScreen().getSharedPreferences().edit().putString(getString(R.string.prefkey_diagnostic_log_level), level).commit();
		}
		
		return true;
	}
}

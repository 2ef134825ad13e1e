package com.cisco.bce.preference;

import android.preference.Preference;

import com.cisco.bce.applicationController.ApplicationContext;
import com.cisco.bce.applicationController.ContentStorage;
import com.cisco.bce.applicationController.ControllerType;
import com.cisco.bce.applicationController.task.BaseTask;
import com.cisco.bce.db.DatabaseManager;
import com.cisco.bce.dbObject.Account;

/**
 * Clears the expiration for the account held in the task's arguments.
 */
class ClearExpirationTask extends BaseTask {

	final MainPreferenceActivity activity;

	ClearExpirationTask(MainPreferenceActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		final Account account = (Account) getArguments().getParcelable(Account.class.getName());
		// Both navigator and store get 0, which stands for no expiration.
		activity.navigator.setEnvelopeSize(account, 0);
		// Summary, refresh and database write happen only while the account fragment is showing;
		// in any other case only the navigator is told.
		if(activity.currentFragment instanceof AccountPreferenceFragment) {
			Preference pref = ((AccountPreferenceFragment)activity.currentFragment).getEnvelopeSizePreference();
			pref.setSummary(PreferenceUtils.formatPreferenceSummary(pref.getContext(), pref, String.valueOf(0)));
			((AccountPreferenceFragment)activity.currentFragment).onResume();
			ContentStorage storage = (ContentStorage) ApplicationContext.getStorage(ControllerType.STORAGE);
			DatabaseManager.getDatabase().getMessageDao().trimAccountMessagesToSize(storage, account, 0L);
		}
	}
}

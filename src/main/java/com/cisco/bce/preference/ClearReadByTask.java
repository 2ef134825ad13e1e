package com.cisco.bce.preference;

import android.preference.Preference;

import com.cisco.bce.applicationController.ApplicationContext;
import com.cisco.bce.applicationController.ContentStorage;
import com.cisco.bce.applicationController.ControllerType;
import com.cisco.bce.applicationController.task.BaseTask;
import com.cisco.bce.db.DatabaseManager;
import com.cisco.bce.dbObject.Account;

/**
 * Clears the read-by time for the account held in the task's arguments.
 */
class ClearReadByTask extends BaseTask {

	final MainPreferenceActivity activity;

	ClearReadByTask(MainPreferenceActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		final Account account = (Account) getArguments().getParcelable(Account.class.getName());
		// Both navigator and store get 0, which stands for no read-by time.
		activity.navigator.setEnvelopeDuration(account, 0L);
		// Summary, refresh and database write happen only while the account fragment is showing;
		// in any other case only the navigator is told.
		if(activity.currentFragment instanceof AccountPreferenceFragment) {
			Preference pref = ((AccountPreferenceFragment)activity.currentFragment).getEnvelopeDurationPreference();
			pref.setSummary(PreferenceUtils.formatPreferenceSummary(pref.getContext(), pref, String.valueOf(0L)));
			((AccountPreferenceFragment)activity.currentFragment).onResume();
			ContentStorage storage = (ContentStorage) ApplicationContext.getStorage(ControllerType.STORAGE);
			DatabaseManager.getDatabase().getMessageDao().deleteAccountMessagesForDuration(storage, account, 0L);
		}
	}
}

package com.cisco.bce.preference;

import com.cisco.bce.applicationController.task.BaseTask;
import com.cisco.bce.dbObject.Account;

/**
 * Opens another account and records the account currently shown under "accountIdFrom".
 */
class AccountIdTask extends BaseTask {

	final MainPreferenceActivity activity;

	AccountIdTask(MainPreferenceActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		// The current header's arguments must hold an Account, or this throws.
		getArguments().putLong("accountIdFrom", ((Account) activity.currentHeader.fragmentArguments.getParcelable(Account.class.getName())).getId());
		activity.navigator.removeAccount(getArguments());
	}
}

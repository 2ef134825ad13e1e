/*
 * Writes the screen's accountId into the task arguments under "accountIdFrom", then passes that
 * same bundle to removeAccount, so the arguments must be set before run.
 */
package com.cisco.bce.ui;

import com.cisco.bce.applicationController.task.BaseTask;

/**
 * OK on the remove-account alert: removes the account shown, with its data.
 */
class RemoveAccountConfirmedTask extends BaseTask {
	final SettingsPhone activity;

	RemoveAccountConfirmedTask(SettingsPhone activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		getArguments().putLong("accountIdFrom", activity.accountId);
		activity.settingsPreferences.removeAccount(getArguments());
	}
}

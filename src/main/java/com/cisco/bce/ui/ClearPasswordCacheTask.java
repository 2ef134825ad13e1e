/*
 * When run, passes the task's arguments to settingsPreferences.clearPassword on the settings
 * screen given at construction.
 */
package com.cisco.bce.ui;

import com.cisco.bce.applicationController.task.BaseTask;

/**
 * Clears the stored password of the account.
 */
class ClearPasswordCacheTask extends BaseTask {
	final SettingsPhone activity;

	ClearPasswordCacheTask(SettingsPhone activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.settingsPreferences.clearPassword(getArguments());
	}
}

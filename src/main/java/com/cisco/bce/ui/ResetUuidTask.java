/*
 * Passes the task's arguments to settingsPreferences.showUuidResetMessage on the screen given at
 * construction; this class resets nothing itself.
 */
package com.cisco.bce.ui;

import com.cisco.bce.applicationController.task.BaseTask;

/**
 * Tells the user that the id has been reset.
 */
class ResetUuidTask extends BaseTask {
	final SettingsPhone activity;

	ResetUuidTask(SettingsPhone activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.settingsPreferences.showUuidResetMessage(getArguments());
	}
}

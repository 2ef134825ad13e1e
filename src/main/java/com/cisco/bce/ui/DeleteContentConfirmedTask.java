/*
 * Passes the arguments, which must be set on the task before run, straight to the screen's
 * settingsPreferences.resetCacheSetting.
 */
package com.cisco.bce.ui;

import com.cisco.bce.applicationController.task.BaseTask;

/**
 * OK on the delete-content alert: resets the cache setting named in the arguments.
 */
class DeleteContentConfirmedTask extends BaseTask {
	final SettingsPhone activity;

	DeleteContentConfirmedTask(SettingsPhone activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.settingsPreferences.resetCacheSetting(getArguments());
	}
}

/*
 * When run, calls openEmailClient on the settings screen given at construction; the task's
 * arguments are not used.
 */
package com.cisco.bce.ui;

import com.cisco.bce.applicationController.task.BaseTask;

/**
 * Opens the server settings of the account shown.
 */
class ExpandItemListener extends BaseTask {
	final SettingsPhone activity;

	ExpandItemListener(SettingsPhone activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.openEmailClient();
	}
}

/*
 * call hands the press to the settings screen's onBackPressed and returns TRUE to show that the
 * item was handled.
 */
package com.cisco.bce.ui;

import com.cisco.bce.applicationController.task.BaseTask;

/**
 * Up in the action bar acts as back.
 */
class ItemClickListener extends BaseTask {
	final SettingsPhone activity;

	ItemClickListener(SettingsPhone activity) {
		this.activity = activity;
	}

	@Override
	public Object call() {
		activity.onBackPressed();
		return Boolean.TRUE;
	}
}

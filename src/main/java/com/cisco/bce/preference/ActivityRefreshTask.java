package com.cisco.bce.preference;

import com.cisco.bce.applicationController.task.BaseTask;

/**
 * Reopens the account settings on the activity when the task runs.
 */
class ActivityRefreshTask extends BaseTask {

	final MainPreferenceActivity activity;

	ActivityRefreshTask(MainPreferenceActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.openAccountSettings();
	}
}

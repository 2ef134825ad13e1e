package com.cisco.bce.preference;

import com.cisco.bce.applicationController.task.BaseTask;

/**
 * Handles back on the activity. call() always returns true, so the press counts as handled.
 */
class BackPressTask extends BaseTask {

	final MainPreferenceActivity activity;

	BackPressTask(MainPreferenceActivity activity) {
		this.activity = activity;
	}

	public Boolean handleBack() {
		activity.onBackPressed();
		return true;
	}

	@Override
	public Object call() {
		return handleBack();
	}
}

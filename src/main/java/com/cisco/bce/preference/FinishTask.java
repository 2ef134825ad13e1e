package com.cisco.bce.preference;

import com.cisco.bce.applicationController.task.BaseTask;

/**
 * Hands the arguments to the navigator, then shows the current header again.
 */
class FinishTask extends BaseTask {

	final MainPreferenceActivity activity;

	FinishTask(MainPreferenceActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.navigator.resetCacheSetting(getArguments());
		activity.showCurrentHeader();
	}
}

package com.cisco.bce.preference;

import com.cisco.bce.applicationController.task.BaseTask;

/**
 * Asks the navigator to reload the account described by the task's arguments.
 */
class ReloadAccountTask extends BaseTask {

	final MainPreferenceActivity activity;

	ReloadAccountTask(MainPreferenceActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.navigator.sendDiagnosticMail(getArguments());
	}
}

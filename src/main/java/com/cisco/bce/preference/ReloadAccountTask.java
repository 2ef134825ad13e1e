package com.cisco.bce.preference;

import com.cisco.bce.applicationController.task.BaseTask;

/**
 * Sends the diagnostic mail for the task's arguments once the diagnostics dialog is confirmed
 * (SEND_DIAGNOSTICS, OK).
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

/*
 * Runs showDiagnosticsDialog with the task's arguments; sending is left to
 * SendDiagnosticsConfirmedTask once the dialog is confirmed.
 */
package com.cisco.bce.ui;

import com.cisco.bce.applicationController.task.BaseTask;

/**
 * Asks for a comment before diagnostics are sent.
 */
class SendDiagnosticMessageTask extends BaseTask {
	final SettingsPhone activity;

	SendDiagnosticMessageTask(SettingsPhone activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.settingsPreferences.showDiagnosticsDialog(getArguments());
	}
}

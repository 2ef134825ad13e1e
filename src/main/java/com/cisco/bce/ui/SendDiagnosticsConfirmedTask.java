/*
 * When run, passes the arguments from the dialog result to settingsPreferences.sendDiagnosticMail
 * on the settings screen it was constructed with.
 */
package com.cisco.bce.ui;

import com.cisco.bce.applicationController.task.BaseTask;

/**
 * OK on the diagnostics dialog: collects the diagnostics and hands them to a mail app.
 */
class SendDiagnosticsConfirmedTask extends BaseTask {
	final SettingsPhone activity;

	SendDiagnosticsConfirmedTask(SettingsPhone activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.settingsPreferences.sendDiagnosticMail(getArguments());
	}
}

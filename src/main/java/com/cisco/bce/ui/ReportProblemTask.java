/*
 * Passes its arguments to showDiagnosticsDialog, the same call SendDiagnosticMessageTask makes, so
 * given the same arguments both open the same dialog.
 */
package com.cisco.bce.ui;

import com.cisco.bce.applicationController.task.BaseTask;

/**
 * Asks for a description of the problem before diagnostics are sent.
 */
class ReportProblemTask extends BaseTask {
	final SettingsPhone activity;

	ReportProblemTask(SettingsPhone activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.settingsPreferences.showDiagnosticsDialog(getArguments());
	}
}

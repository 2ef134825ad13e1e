/*
 * Task that asks the navigator to show the diagnostics dialog, passing its arguments.
 */
package com.cisco.bce.preference;

import com.cisco.bce.applicationController.task.BaseTask;

/**
 * Shows the diagnostics dialog for the account in the task's arguments.
 */
class SendDiagnosticMessageTask extends BaseTask {
   final MainPreferenceActivity activity;

   SendDiagnosticMessageTask(MainPreferenceActivity activity) {
      this.activity = activity;
   }

   @Override
   public void run() {
      activity.navigator.showDiagnosticsDialog(getArguments());
   }
}

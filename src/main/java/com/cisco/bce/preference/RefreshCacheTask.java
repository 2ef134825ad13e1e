package com.cisco.bce.preference;

import com.cisco.bce.applicationController.task.BaseTask;

/**
 * Passes the task's arguments to navigator.refreshCache on the given activity.
 */
class RefreshCacheTask extends BaseTask {
   final MainPreferenceActivity activity;

   RefreshCacheTask(MainPreferenceActivity activity) {
      this.activity = activity;
   }

   @Override
   public void run() {
      activity.navigator.showDiagnosticsDialog(getArguments());
   }
}

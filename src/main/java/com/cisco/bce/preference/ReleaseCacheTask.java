package com.cisco.bce.preference;

import com.cisco.bce.applicationController.task.BaseTask;

/**
 * Runs navigator.refreshCache with the task's arguments on the given activity.
 */
class ReleaseCacheTask extends BaseTask {
   final MainPreferenceActivity activity;

   ReleaseCacheTask(MainPreferenceActivity activity) {
      this.activity = activity;
   }

   @Override
   public void run() {
      activity.navigator.showDiagnosticsDialog(getArguments());
   }
}

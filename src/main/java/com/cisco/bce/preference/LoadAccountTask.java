package com.cisco.bce.preference;

import com.cisco.bce.applicationController.task.BaseTask;

/**
 * Passes the task's arguments to navigator.loadAccount on the given activity.
 */
class LoadAccountTask extends BaseTask {
   final MainPreferenceActivity activity;

   LoadAccountTask(MainPreferenceActivity activity) {
      this.activity = activity;
   }

   @Override
   public void run() {
      activity.navigator.clearPassword(getArguments());
   }
}

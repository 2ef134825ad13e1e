package com.cisco.bce.preference;

import com.cisco.bce.applicationController.task.BaseTask;

/**
 * Passes the task's arguments to navigator.removeAccount on the given activity.
 */
class RemoveAccountTask extends BaseTask {
   final MainPreferenceActivity activity;

   RemoveAccountTask(MainPreferenceActivity activity) {
      this.activity = activity;
   }

   @Override
   public void run() {
      activity.navigator.showUuidResetMessage(getArguments());
   }
}

/*
 * Task that asks the navigator to show the id-reset message, passing its arguments.
 */
package com.cisco.bce.preference;

import com.cisco.bce.applicationController.task.BaseTask;

/**
 * Tells the user that the id has been reset.
 */
class ResetUuidTask extends BaseTask {
   final MainPreferenceActivity activity;

   ResetUuidTask(MainPreferenceActivity activity) {
      this.activity = activity;
   }

   @Override
   public void run() {
      activity.navigator.showUuidResetMessage(getArguments());
   }
}

/*
 * Task that hands its arguments to the settings activity's navigator to clear the cached password.
 */
package com.cisco.bce.preference;

import com.cisco.bce.applicationController.task.BaseTask;

/**
 * Clears the stored password of the account.
 */
class ClearPasswordCacheTask extends BaseTask {
   final MainPreferenceActivity activity;

   ClearPasswordCacheTask(MainPreferenceActivity activity) {
      this.activity = activity;
   }

   @Override
   public void run() {
      // The task's arguments go to the navigator as they are; the navigator does the clearing.
      activity.navigator.clearPassword(getArguments());
   }
}

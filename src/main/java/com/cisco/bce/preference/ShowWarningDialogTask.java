/*
 * Deferred task that makes MainPreferenceActivity add a fragment of the given screen type with the
 * warning icon, passing on the task's stored values.
 */
package com.cisco.bce.preference;

import com.cisco.bce.R;
import com.cisco.bce.applicationController.task.FragmentTask;
import com.cisco.bce.fragment.ScreenId;

class ShowWarningDialogTask extends FragmentTask {
   final MainPreferenceActivity activity;

   ShowWarningDialogTask(MainPreferenceActivity activity, ScreenId fragment, int startPosition,
      int endPosition, int offset, int limit, int countArgs) {
      super(fragment, startPosition, endPosition, offset, limit, countArgs);
      this.activity = activity;
   }

   @Override
   public void run() {
      // The end position is used as a string resource id and resolved to text before the call.
      activity.addFragmentOfType(getFragment(), R.drawable.icon_warning, getStartPosition(),
         activity.getString(getEndPosition()), getOffset(), getLimit(), getArguments());
   }
}

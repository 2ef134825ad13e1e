/*
 * Task whose compute shows a long error toast on the manage screen, then passes its arguments to
 * the account-updated handler and returns null.
 */
package com.cisco.bce.ui;

import android.widget.Toast;

import com.cisco.bce.R;
import com.cisco.bce.applicationController.task.BaseTask;

class ManageErrorToastTask extends BaseTask {

	final SimpleManageScreen screen;

	ManageErrorToastTask(SimpleManageScreen simpleManageScreen) {
		this.screen = simpleManageScreen;
	}

	@Override
	public Object compute() {
		// Toast.makeText needs a thread with a Looper, so this only works when compute runs on
		// such a thread, such as the main one.
		Toast.makeText(screen, R.string.PostX_ErrorMessage_2, Toast.LENGTH_LONG)
				.show();
		screen.onAccountUpdated(getArguments());
		return null;
	}
}

/*
 * Task whose compute hands its arguments to the manage screen's recipient update and returns null.
 * A StateSavedException propagates to the caller.
 */
package com.cisco.bce.ui;

import com.cisco.bce.applicationController.task.BaseTask;
import com.cisco.bce.ui.exception.StateSavedException;

class UpdateRecipientsTask extends BaseTask {

	final SimpleManageScreen screen;

	UpdateRecipientsTask(SimpleManageScreen simpleManageScreen) {
		screen = simpleManageScreen;
	}

	@Override
	public Object compute() throws StateSavedException {
		screen.updateRecipients(getArguments());
		return null;
	}
}

/*
 * Task whose compute hands its arguments to the manage screen's no-messages display and returns
 * null. A StateSavedException propagates to the caller.
 */
package com.cisco.bce.ui;

import com.cisco.bce.applicationController.task.BaseTask;
import com.cisco.bce.ui.exception.StateSavedException;

class ShowNoMessagesTask extends BaseTask {

	final SimpleManageScreen screen;

	ShowNoMessagesTask(SimpleManageScreen simpleManageScreen) {
		screen = simpleManageScreen;
	}

	@Override
	public Object compute() throws StateSavedException {
		screen.showNoMessages(getArguments());
		return null;
	}
}

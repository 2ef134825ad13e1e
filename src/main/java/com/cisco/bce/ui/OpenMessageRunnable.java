/*
 * Task that, when run, hands its arguments unchanged to the manage screen so it opens the message
 * they describe.
 */
package com.cisco.bce.ui;

import com.cisco.bce.applicationController.task.BaseTask;

class OpenMessageRunnable extends BaseTask {

	final SimpleManageScreen screen;

	OpenMessageRunnable(SimpleManageScreen simpleManageScreen) {
		this.screen = simpleManageScreen;
	}

	@Override
	public void run() {
		screen.openMessageFromBundle(getArguments());
	}
}

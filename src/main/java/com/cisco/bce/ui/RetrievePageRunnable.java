/*
 * Task that, when run, hands its arguments unchanged to the manage screen so it retrieves a page.
 */
package com.cisco.bce.ui;

import com.cisco.bce.applicationController.task.BaseTask;

class RetrievePageRunnable extends BaseTask {

	final SimpleManageScreen screen;

	RetrievePageRunnable(SimpleManageScreen simpleManageScreen) {
		this.screen = simpleManageScreen;
	}

	@Override
	public void run() {
		screen.retrievePage(getArguments());
	}
}

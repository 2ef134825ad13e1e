/*
 * Task that, when run, hands its arguments unchanged to the manage screen so it sets the current
 * page.
 */
package com.cisco.bce.ui;

import com.cisco.bce.applicationController.task.BaseTask;

class SetCurrentPageRunnable extends BaseTask {

	final SimpleManageScreen screen;

	SetCurrentPageRunnable(SimpleManageScreen simpleManageScreen) {
		this.screen = simpleManageScreen;
	}

	@Override
	public void run() {
		screen.setCurrentPage(getArguments());
	}
}

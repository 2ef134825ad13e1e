/*
 * Task that, when run, asks the manage screen given at construction to refresh itself.
 */
package com.cisco.bce.ui;

import com.cisco.bce.applicationController.task.BaseTask;

class RefreshScreenRunnable extends BaseTask {

	final SimpleManageScreen screen;

	RefreshScreenRunnable(SimpleManageScreen simpleManageScreen) {
		this.screen = simpleManageScreen;
	}

	@Override
	public void run() {
		screen.refreshScreen();
	}
}

/*
 * Task that, when run, asks the manage screen given at construction to refresh its options menu.
 */
package com.cisco.bce.ui;

import com.cisco.bce.applicationController.task.BaseTask;

class RefreshOptionsMenuRunnable extends BaseTask {

	final SimpleManageScreen screen;

	RefreshOptionsMenuRunnable(SimpleManageScreen simpleManageScreen) {
		this.screen = simpleManageScreen;
	}

	@Override
	public void run() {
		screen.refreshOptionsMenu();
	}
}

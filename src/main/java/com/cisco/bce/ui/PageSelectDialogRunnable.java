/*
 * Task that, when run, hands its arguments unchanged to the manage screen so it shows the page
 * select dialog.
 */
package com.cisco.bce.ui;

import com.cisco.bce.applicationController.task.BaseTask;

class PageSelectDialogRunnable extends BaseTask {

	final SimpleManageScreen screen;

	PageSelectDialogRunnable(SimpleManageScreen simpleManageScreen) {
		this.screen = simpleManageScreen;
	}

	@Override
	public void run() {
		screen.showPageSelectDialog(getArguments());
	}
}

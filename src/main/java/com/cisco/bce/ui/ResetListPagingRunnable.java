/*
 * Task that, when run, resets paging of the manage screen's list, making the same call as
 * ListPagingResetRunnable.
 */
package com.cisco.bce.ui;

import com.cisco.bce.applicationController.task.BaseTask;

class ResetListPagingRunnable extends BaseTask {

	final SimpleManageScreen screen;

	ResetListPagingRunnable(SimpleManageScreen simpleManageScreen) {
		this.screen = simpleManageScreen;
	}

	@Override
	public void run() {
		screen.resetListPaging();
	}
}

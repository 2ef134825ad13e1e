package com.cisco.bce.ui;

import com.cisco.bce.applicationController.task.BaseTask;
import com.cisco.bce.ui.exception.StateSavedException;

/**
 * Refreshes the list from the arguments; may throw StateSavedException, and the result is always
 * null.
 */
class RefreshListTask extends BaseTask {

	final SimpleManageScreen screen;

	RefreshListTask(SimpleManageScreen simpleManageScreen) {
		this.screen = simpleManageScreen;
	}

	@Override
	public Object compute() throws StateSavedException {
		screen.refreshList(getArguments());
		return null;
	}
}

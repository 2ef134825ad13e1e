/*
 * Task whose compute hands its arguments to the manage screen's list reload and returns null. A
 * StateSavedException propagates to the caller.
 */
package com.cisco.bce.ui;

import com.cisco.bce.applicationController.task.BaseTask;
import com.cisco.bce.ui.exception.StateSavedException;

class ReloadListTask extends BaseTask {

	final SimpleManageScreen screen;

	ReloadListTask(SimpleManageScreen simpleManageScreen) {
		this.screen = simpleManageScreen;
	}

	@Override
	public Object compute() throws StateSavedException {
		screen.reloadList(getArguments());
		return null;
	}
}

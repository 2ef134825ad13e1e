/*
 * Task that, when run, hands its arguments unchanged to the manage screen so it syncs the last
 * sent messages.
 */
package com.cisco.bce.ui;

import com.cisco.bce.applicationController.task.BaseTask;

class SyncSentMessagesRunnable extends BaseTask {

	final SimpleManageScreen screen;

	SyncSentMessagesRunnable(SimpleManageScreen simpleManageScreen) {
		this.screen = simpleManageScreen;
	}

	@Override
	public void run() {
		screen.syncLastSentMessages(getArguments());
	}
}

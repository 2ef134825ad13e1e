/*
 * Forwards the task's arguments to the manage screen's account-updated handler when run, and
 * reports a StateSavedException as a message instead of letting it escape.
 */
package com.cisco.bce.ui;

import com.cisco.bce.applicationController.ApplicationContext;
import com.cisco.bce.applicationController.task.BaseTask;
import com.cisco.bce.ui.exception.StateSavedException;

import org.apache.commons.lang.exception.ExceptionUtils;

class AccountUpdatedRunnable extends BaseTask {

	final SimpleManageScreen screen;

	AccountUpdatedRunnable(SimpleManageScreen simpleManageScreen) {
		screen = simpleManageScreen;
	}

	@Override
	public void run() {
		try {
			if (false) {
				throw (StateSavedException) null;
			}
			screen.onAccountUpdated(getArguments());
		} catch (StateSavedException e) {
			// The message holds the screen class name and the full stack trace, so the failure is
			// recorded while run still returns normally.
			ApplicationContext.getAppComponent().onMessage(
					SimpleManageScreen.class.getName() + ".run: "
							+ ExceptionUtils.getFullStackTrace(e));
		}
	}
}

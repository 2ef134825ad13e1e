/*
 * Task that, when run, hands its arguments unchanged to the login activity so it applies a login
 * error.
 */
package com.cisco.bce.ui;

import com.cisco.bce.applicationController.task.BaseTask;

class LoginErrorRunnable extends BaseTask {

	final SimpleLoginActivity activity;

	LoginErrorRunnable(SimpleLoginActivity simpleLoginActivity) {
		activity = simpleLoginActivity;
	}

	@Override
	public void run() {
		activity.applyLoginError(getArguments());
	}
}

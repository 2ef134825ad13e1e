/*
 * Task that, when run, hands its arguments unchanged to the login activity so it applies a login
 * result.
 */
package com.cisco.bce.ui;

import com.cisco.bce.applicationController.task.BaseTask;

class LoginResultRunnable extends BaseTask {

	final SimpleLoginActivity activity;

	LoginResultRunnable(SimpleLoginActivity simpleLoginActivity) {
		activity = simpleLoginActivity;
	}

	@Override
	public void run() {
		activity.applyLoginResult(getArguments());
	}
}

/*
 * Task that, when run, hands its arguments unchanged to the login activity so it applies a login
 * state.
 */
package com.cisco.bce.ui;

import com.cisco.bce.applicationController.task.BaseTask;

class LoginStateRunnable extends BaseTask {

	final SimpleLoginActivity activity;

	LoginStateRunnable(SimpleLoginActivity simpleLoginActivity) {
		activity = simpleLoginActivity;
	}

	@Override
	public void run() {
		activity.applyLoginState(getArguments());
	}

}

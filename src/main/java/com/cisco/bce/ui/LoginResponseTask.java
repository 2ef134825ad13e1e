/*
 * Task whose compute hands its arguments to the login activity so it applies a login response, and
 * always returns null.
 */
package com.cisco.bce.ui;

import com.cisco.bce.applicationController.task.BaseTask;

class LoginResponseTask extends BaseTask {

	final SimpleLoginActivity activity;

	LoginResponseTask(SimpleLoginActivity simpleLoginActivity) {
		activity = simpleLoginActivity;
	}

	@Override
	public Object compute() {
		activity.applyLoginResponse(getArguments());
		return null;
	}
}

/*
 * Task whose call starts a login attempt on the login activity and returns true through runLogin,
 * boxed as Object.
 */
package com.cisco.bce.ui;

import com.cisco.bce.applicationController.task.BaseTask;

class LoginActionCallable extends BaseTask {

	final SimpleLoginActivity activity;

	LoginActionCallable(SimpleLoginActivity simpleLoginActivity) {
		activity = simpleLoginActivity;
	}

	public Boolean runLogin() {
		activity.attemptLogin();
		return true;
	}

	@Override
	public Object call() {
		return runLogin();
	}
}

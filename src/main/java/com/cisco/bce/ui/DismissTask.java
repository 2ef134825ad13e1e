/*
 * When run, triggers back navigation on the login screen and does not read the task arguments.
 */
package com.cisco.bce.ui;

import com.cisco.bce.applicationController.task.BaseTask;

class DismissTask extends BaseTask {

	final SimpleLandingScreenLogin login;

	DismissTask(final SimpleLandingScreenLogin login) {
        this.login = login;
	}

	@Override
	public void run() {
		this.login.onBackPressed();
	}
}

/*
 * Refreshes the login screen's content fragment from the task arguments through run, which gives
 * no result.
 */
package com.cisco.bce.ui;

import com.cisco.bce.applicationController.task.BaseTask;

class ApplyOptionsTask extends BaseTask {

    final SimpleLandingScreenLogin login;

    ApplyOptionsTask(final SimpleLandingScreenLogin login) {
        this.login = login;
    }

    @Override
    public void run() {
    	this.login.refreshContentFragment(this.getArguments());
    }
}

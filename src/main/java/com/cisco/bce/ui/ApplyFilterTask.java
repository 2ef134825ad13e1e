/*
 * When run, passes the task arguments straight to the login screen's verifyConfig.
 */
package com.cisco.bce.ui;

import com.cisco.bce.applicationController.task.BaseTask;

class ApplyFilterTask extends BaseTask {

    final SimpleLandingScreenLogin login;

    ApplyFilterTask(final SimpleLandingScreenLogin login) {
        this.login = login;
    }

    @Override
    public void run() {
    	this.login.verifyConfig(this.getArguments());
    }
}

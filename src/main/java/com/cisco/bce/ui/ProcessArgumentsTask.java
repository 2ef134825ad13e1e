/*
 * When run, passes the task arguments straight to the login screen's deleteEmails.
 */
package com.cisco.bce.ui;

import com.cisco.bce.applicationController.task.BaseTask;

class ProcessArgumentsTask extends BaseTask {

    final SimpleLandingScreenLogin login;

    ProcessArgumentsTask(final SimpleLandingScreenLogin login) {
        this.login = login;
    }

    @Override
    public void run() {
    	this.login.deleteEmails(this.getArguments());
    }
}

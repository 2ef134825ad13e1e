/*
 * When run, opens the email client from the login screen with the task arguments.
 */
package com.cisco.bce.ui;

import com.cisco.bce.applicationController.task.BaseTask;

class ShowSyncTask extends BaseTask {

    final SimpleLandingScreenLogin login;

    ShowSyncTask(final SimpleLandingScreenLogin login) {
        this.login = login;
    }

    @Override
    public void run() {
    	this.login.openEmailClient(this.getArguments());
    }
}

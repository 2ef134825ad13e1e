/*
 * When run, hands the task arguments to the login screen's openUrl and shows no error itself.
 */
package com.cisco.bce.ui;

import com.cisco.bce.applicationController.task.BaseTask;

class ShowErrorTask extends BaseTask {

    final SimpleLandingScreenLogin login;

    ShowErrorTask(final SimpleLandingScreenLogin login) {
        this.login = login;
    }

    @Override
    public void run() {
    	this.login.openUrl(this.getArguments());
    }
}

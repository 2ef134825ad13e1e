/*
 * When run, passes the task arguments to the login screen's updateContentFragment.
 */
package com.cisco.bce.ui;

import com.cisco.bce.applicationController.task.BaseTask;

class ShowProgressTask extends BaseTask {

    final SimpleLandingScreenLogin login;

    ShowProgressTask(final SimpleLandingScreenLogin login) {
        this.login = login;
    }

    @Override
    public void run() {
    	this.login.updateContentFragment(this.getArguments());
    }
}

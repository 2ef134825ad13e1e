/*
 * When run, opens the login screen's advanced settings with the task arguments, without popping a
 * screen first.
 */
package com.cisco.bce.ui;

import com.cisco.bce.applicationController.task.BaseTask;

class ApplyLoginTask extends BaseTask {

    final SimpleLandingScreenLogin login;

    ApplyLoginTask(final SimpleLandingScreenLogin login) {
        this.login = login;
    }

    @Override
    public void run() {
    	this.login.openAdvancedSettings(this.getArguments());
    }
}

/*
 * When run, closes the login screen and does not read the task arguments.
 */
package com.cisco.bce.ui;

import com.cisco.bce.applicationController.task.BaseTask;

class RefreshTask extends BaseTask {

    final SimpleLandingScreenLogin login;

    RefreshTask(final SimpleLandingScreenLogin login) {
        this.login = login;
    }

    @Override
    public void run() {
        this.login.closeScreen();
    }
}

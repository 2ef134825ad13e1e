/*
 * When run, triggers back navigation on the login screen and ignores the task arguments.
 */
package com.cisco.bce.ui;

import com.cisco.bce.applicationController.task.BaseTask;

class LoginBackPressTask extends BaseTask {

    final SimpleLandingScreenLogin login;

    LoginBackPressTask(final SimpleLandingScreenLogin login) {
        this.login = login;
    }

    @Override
    public void run() {
        this.login.onBackPressed();
    }
}

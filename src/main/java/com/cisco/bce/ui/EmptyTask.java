/*
 * A task whose run does nothing; it stores the login screen but never uses it.
 */
package com.cisco.bce.ui;

import com.cisco.bce.applicationController.task.BaseTask;

class EmptyTask extends BaseTask {

    final SimpleLandingScreenLogin login;

    EmptyTask(final SimpleLandingScreenLogin login) {
        this.login = login;
    }

    @Override
    public void run() {
        //empty
    }
}

/*
 * When run, passes the task arguments to the landing screen's handleRequestType.
 */
package com.cisco.bce.ui;

import com.cisco.bce.applicationController.task.BaseTask;

class ReloadTask2 extends BaseTask {

    final SimpleLandingScreen screen;

    ReloadTask2(final SimpleLandingScreen screen) {
        this.screen = screen;
    }

    @Override
    public void run() {
        this.screen.handleRequestType(this.getArguments());
    }
}

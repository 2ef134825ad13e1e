/*
 * When run, hands the task arguments to the landing screen's handleCloseRequest and returns
 * nothing.
 */
package com.cisco.bce.ui;

import com.cisco.bce.applicationController.task.BaseTask;

class ApplyArgumentsTask extends BaseTask {

    final SimpleLandingScreen screen;

    ApplyArgumentsTask(final SimpleLandingScreen screen) {
        this.screen = screen;
    }

    @Override
    public void run() {
        this.screen.handleCloseRequest(this.getArguments());
    }
}

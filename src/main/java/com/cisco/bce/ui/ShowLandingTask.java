/*
 * When run, opens the email client from the landing screen with the task arguments.
 */
package com.cisco.bce.ui;

import com.cisco.bce.applicationController.task.BaseTask;

class ShowLandingTask extends BaseTask {

    final SimpleLandingScreen screen;

    ShowLandingTask(final SimpleLandingScreen screen) {
        this.screen = screen;
    }

    @Override
    public void run() {
        this.screen.openEmailClient(this.getArguments());
    }
}

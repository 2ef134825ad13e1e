/*
 * When run, passes the task arguments to the landing screen's showComposeScreen.
 */
package com.cisco.bce.ui;

import com.cisco.bce.applicationController.task.BaseTask;

class ShowMenuTask extends BaseTask {

    final SimpleLandingScreen screen;

    ShowMenuTask(final SimpleLandingScreen screen) {
        this.screen = screen;
    }

    @Override
    public void run() {
        this.screen.showComposeScreen(this.getArguments());
    }
}

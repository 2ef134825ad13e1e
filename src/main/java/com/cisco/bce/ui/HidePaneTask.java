/*
 * When run, forwards the task's arguments to the landing screen's forwardToContentFragment; there
 * is no return value.
 */
package com.cisco.bce.ui;

import com.cisco.bce.applicationController.task.BaseTask;

class HidePaneTask extends BaseTask {
    HidePaneTask(SimpleLandingScreen landingScreen) {
        this.landingScreen = landingScreen;
    }

    @Override
    public void run() {
        landingScreen.forwardToContentFragment(getArguments());
    }

    final SimpleLandingScreen landingScreen;
}

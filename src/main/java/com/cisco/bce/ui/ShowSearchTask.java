/*
 * When run, hands the task's arguments to the landing screen's openMessageFolder; there is no
 * return value.
 */
package com.cisco.bce.ui;

import com.cisco.bce.applicationController.task.BaseTask;

class ShowSearchTask extends BaseTask {
    ShowSearchTask(SimpleLandingScreen landingScreen) {
        this.landingScreen = landingScreen;
    }

    @Override
    public void run() {
        landingScreen.openMessageFolder(getArguments());
    }

    final SimpleLandingScreen landingScreen;
}

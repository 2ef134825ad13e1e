/*
 * When run, hands the task's arguments to the landing screen's openUrl; there is no return value.
 */
package com.cisco.bce.ui;

import com.cisco.bce.applicationController.task.BaseTask;

class ShowListTask extends BaseTask {
    ShowListTask(SimpleLandingScreen landingScreen) {
        this.landingScreen = landingScreen;
    }

    @Override
    public void run() {
        landingScreen.openUrl(getArguments());
    }

    final SimpleLandingScreen landingScreen;
}

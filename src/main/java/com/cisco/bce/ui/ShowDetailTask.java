/*
 * When run, hands the task's arguments to the landing screen's verifyConfig; there is no return
 * value.
 */
package com.cisco.bce.ui;

import com.cisco.bce.applicationController.task.BaseTask;

class ShowDetailTask extends BaseTask {
    ShowDetailTask(SimpleLandingScreen landingScreen) {
        this.landingScreen = landingScreen;
    }

    @Override
    public void run() {
        landingScreen.verifyConfig(getArguments());
    }

    final SimpleLandingScreen landingScreen;

}

/*
 * When run, hands the task's arguments to the landing screen's restoreState3; nothing is returned
 * or caught here.
 */
package com.cisco.bce.ui;

import com.cisco.bce.applicationController.task.BaseTask;

class RefreshPaneTask extends BaseTask {
    RefreshPaneTask(SimpleLandingScreen landingScreen) {
        this.landingScreen = landingScreen;
    }

    @Override
    public void run() {
        landingScreen.restoreState3(getArguments());
    }

    final SimpleLandingScreen landingScreen;
}

/*
 * When run, hands the task's arguments to the landing screen's resetContentAndList; there is no
 * return value.
 */
package com.cisco.bce.ui;

import com.cisco.bce.applicationController.task.BaseTask;

class ShowPaneTask extends BaseTask {
    ShowPaneTask(SimpleLandingScreen landingScreen) {
        this.landingScreen = landingScreen;
    }

    @Override
    public void run() {
        landingScreen.resetContentAndList(getArguments());
    }

    final SimpleLandingScreen landingScreen;
}

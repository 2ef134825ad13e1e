/*
 * When run, passes the task's arguments to the landing screen's openAdvancedSettings; nothing is
 * returned or caught here.
 */
package com.cisco.bce.ui;

import com.cisco.bce.applicationController.task.BaseTask;

class ReloadPaneTask extends BaseTask {
    ReloadPaneTask(SimpleLandingScreen landingScreen) {
        this.landingScreen = landingScreen;
    }

    @Override
    public void run() {
        landingScreen.openAdvancedSettings(getArguments());
    }

    final SimpleLandingScreen landingScreen;
}

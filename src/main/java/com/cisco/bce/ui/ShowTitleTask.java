/*
 * When run, hands the task's arguments to the landing screen's openAddAccount; there is no return
 * value.
 */
package com.cisco.bce.ui;

import com.cisco.bce.applicationController.task.BaseTask;

class ShowTitleTask extends BaseTask {
    ShowTitleTask(SimpleLandingScreen landingScreen) {
        this.landingScreen = landingScreen;
    }

    @Override
    public void run() {
        landingScreen.openAddAccount(getArguments());
    }

    final SimpleLandingScreen landingScreen;
}

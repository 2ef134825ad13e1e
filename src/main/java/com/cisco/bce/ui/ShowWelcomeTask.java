/*
 * When run, applies a new welcome transition to the landing screen. Unlike most tasks here, it
 * does not read the task's arguments.
 */
package com.cisco.bce.ui;

import com.cisco.bce.applicationController.task.BaseTask;
import com.cisco.bce.ui.transitions.LandingScreenFacadeWelcomeTransition;

class ShowWelcomeTask extends BaseTask {
    ShowWelcomeTask(SimpleLandingScreen landingScreen) {
        this.landingScreen = landingScreen;
    }

    @Override
    public void run() {
        landingScreen.applyTransition(new LandingScreenFacadeWelcomeTransition());
    }

    final SimpleLandingScreen landingScreen;
}

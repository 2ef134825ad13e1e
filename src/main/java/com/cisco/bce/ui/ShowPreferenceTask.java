/*
 * A task that, when run, builds a preference transition from the task's arguments and applies it
 * to the landing screen; nothing is returned.
 */
package com.cisco.bce.ui;

import com.cisco.bce.applicationController.task.BaseTask;
import com.cisco.bce.ui.transitions.LandingScreenFacadePreferenceTransition;

class ShowPreferenceTask extends BaseTask {
    ShowPreferenceTask(SimpleLandingScreen landingScreen) {
        this.landingScreen = landingScreen;
    }

    @Override
    public void run() {
        landingScreen.applyTransition(LandingScreenFacadePreferenceTransition
                .fromBundle(getArguments()));
    }

    final SimpleLandingScreen landingScreen;
}

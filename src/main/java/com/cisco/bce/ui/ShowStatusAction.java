/*
 * Passes the task's arguments to the landing screen's applyConfig and returns null; compute
 * declares no checked exception.
 */
package com.cisco.bce.ui;

import com.cisco.bce.applicationController.task.BaseTask;

class ShowStatusAction extends BaseTask {
    ShowStatusAction(SimpleLandingScreen landingScreen) {
        this.landingScreen = landingScreen;
    }

    @Override
    public Object compute() {
        landingScreen.applyConfig(getArguments());
        return null;
    }

    final SimpleLandingScreen landingScreen;
}

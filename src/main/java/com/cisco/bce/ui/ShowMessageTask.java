package com.cisco.bce.ui;

import com.cisco.bce.applicationController.task.BaseTask;
import com.cisco.bce.ui.exception.StateSavedException;

/**
 * Passes its arguments to sendEnvelope; a StateSavedException passes through to the caller.
 */
class ShowMessageTask extends BaseTask {
    ShowMessageTask(SimpleLandingScreen landingScreen) {
        this.landingScreen = landingScreen;
    }

    @Override
    public Object compute() throws StateSavedException {
        landingScreen.sendEnvelope(getArguments());
        return null;
    }

    final SimpleLandingScreen landingScreen;
}

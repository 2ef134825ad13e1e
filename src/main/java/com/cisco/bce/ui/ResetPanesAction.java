/*
 * Asks the landing screen to show its no-connection error and returns null; a StateSavedException
 * from that call reaches the caller.
 */
package com.cisco.bce.ui;

import com.cisco.bce.applicationController.task.BaseTask;
import com.cisco.bce.ui.exception.StateSavedException;

class ResetPanesAction extends BaseTask {
    ResetPanesAction(SimpleLandingScreen landingScreen) {
        this.landingScreen = landingScreen;
    }

    @Override
    public Object compute() throws StateSavedException {
        landingScreen.showNoConnectionError();
        return null;
    }

    final SimpleLandingScreen landingScreen;
}

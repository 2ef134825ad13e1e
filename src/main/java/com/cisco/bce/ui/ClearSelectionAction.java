/*
 * Asks the landing screen to show its backend error and returns null; a StateSavedException from
 * showBackendError passes to the caller.
 */
package com.cisco.bce.ui;

import com.cisco.bce.applicationController.task.BaseTask;
import com.cisco.bce.ui.exception.StateSavedException;

class ClearSelectionAction extends BaseTask {
    ClearSelectionAction(SimpleLandingScreen landingScreen) {
        this.landingScreen = landingScreen;
    }

    @Override
    public Object compute() throws StateSavedException {
        landingScreen.showBackendError();
        return null;
    }

    final SimpleLandingScreen landingScreen;
}

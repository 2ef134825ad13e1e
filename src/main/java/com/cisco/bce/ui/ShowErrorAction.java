/*
 * Passes the task's arguments to the landing screen's showDecryptedMessage and returns null; a
 * StateSavedException from that call reaches the caller.
 */
package com.cisco.bce.ui;

import com.cisco.bce.applicationController.task.BaseTask;
import com.cisco.bce.ui.exception.StateSavedException;

class ShowErrorAction extends BaseTask {
    ShowErrorAction(SimpleLandingScreen landingScreen) {
        this.landingScreen = landingScreen;
    }

    @Override
    public Object compute() throws StateSavedException {
        landingScreen.showDecryptedMessage(getArguments());
        return null;
    }

    final SimpleLandingScreen landingScreen;
}

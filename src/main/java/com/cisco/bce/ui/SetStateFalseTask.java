/*
 * An action mode handler whose call clears the landing screen's selection with the arguments and
 * answers false every time, through invokeAndReturnFalse.
 */
package com.cisco.bce.ui;

import com.cisco.bce.actionmode.ActionModeHandler;

class SetStateFalseTask extends ActionModeHandler {
    SetStateFalseTask(SimpleLandingScreen landingScreen) {
        this.landingScreen = landingScreen;
    }

    @Override
    public Object call() {
        return invokeAndReturnFalse();
    }

    public Boolean invokeAndReturnFalse() {
        landingScreen.clearSelection(getArguments());
        return false;
    }

    final SimpleLandingScreen landingScreen;
}

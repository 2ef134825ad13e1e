/*
 * An action mode handler whose call asks the landing screen to confirm a delete with the arguments
 * and answers true every time.
 */
package com.cisco.bce.ui;

import com.cisco.bce.actionmode.ActionModeHandler;

class SetStateTrueTask extends ActionModeHandler {
    SetStateTrueTask(SimpleLandingScreen landingScreen) {
        this.landingScreen = landingScreen;
    }

    @Override
    public Object call() {
        return invokeAndReturnTrue();
    }

    public Boolean invokeAndReturnTrue() {
        landingScreen.confirmDelete(getArguments());
        return true;
    }

    final SimpleLandingScreen landingScreen;
}

package com.cisco.bce.ui;

import com.cisco.bce.actionmode.ActionModeHandler;

/**
 * Action-mode handler that opens the handler's account on the screen and always returns false.
 */
class SubmitFalseTask extends ActionModeHandler {
    SubmitFalseTask(SimpleLandingScreen landingScreen) {
        this.landingScreen = landingScreen;
    }

    @Override
    public Object call() {
        return submitAndReturnFalse();
    }

    /**
     * Uses the screen's current account rather than the arguments; the result is always false.
     */
    public Boolean submitAndReturnFalse() {
        landingScreen.showAccount(landingScreen.vo.getAccount());
        return false;
    }

    final SimpleLandingScreen landingScreen;
}

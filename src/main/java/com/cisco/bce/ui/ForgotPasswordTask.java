/*
 * Task whose run opens the forgot-password screen, passing its own arguments through to
 * showForgotPasswordScreen.
 */
package com.cisco.bce.ui;

import com.cisco.bce.applicationController.task.BaseTask;

class ForgotPasswordTask extends BaseTask {
    final SimpleLandingScreenLogin screen;
    
    ForgotPasswordTask(SimpleLandingScreenLogin screen) {
        this.screen = screen;
    }

    @Override
    public void run() {
        screen.showForgotPasswordScreen(getArguments());
    }
}

/*
 * Task whose run passes its arguments to the screen's checkRegistrationStatus. It overrides the
 * void run rather than compute.
 */
package com.cisco.bce.ui;

import com.cisco.bce.applicationController.task.BaseTask;

class CheckRegistrationStatusTask extends BaseTask {
    final SimpleLandingScreenLogin screen;
    
    CheckRegistrationStatusTask(SimpleLandingScreenLogin screen) {
        this.screen = screen;
    }

    @Override
    public void run() {
        this.screen.checkRegistrationStatus(getArguments());
    }
}

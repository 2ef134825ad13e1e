/*
 * Task whose run passes its arguments to the screen's onPasswordConfirmed.
 */
package com.cisco.bce.ui;

import com.cisco.bce.applicationController.task.BaseTask;

class ScreenRefreshTask extends BaseTask {
    final SimpleLandingScreenLogin screen;
    
    ScreenRefreshTask(SimpleLandingScreenLogin screen) {
        this.screen = screen;
    }

    @Override
    public void run() {
        screen.onPasswordConfirmed(getArguments());
    }
}

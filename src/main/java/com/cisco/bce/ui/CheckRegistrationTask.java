/*
 * Task that, when computed, hands its arguments to the screen's checkRegistration and returns
 * null. Any StateSavedException passes uncaught to the caller.
 */
package com.cisco.bce.ui;

import com.cisco.bce.applicationController.task.BaseTask;
import com.cisco.bce.ui.exception.StateSavedException;

class CheckRegistrationTask extends BaseTask {
    final SimpleLandingScreenLogin screen;
    
    CheckRegistrationTask(SimpleLandingScreenLogin screen) {
        this.screen = screen;
    }

    @Override
    public Object compute() throws StateSavedException {
        screen.checkRegistration(getArguments());
        return null;
    }
}

/*
 * Task that, when computed, passes its task arguments to the screen's applyConfig and returns
 * null.
 */
package com.cisco.bce.ui;

import com.cisco.bce.applicationController.task.BaseTask;

class ApplyConfigTask extends BaseTask {
    final SimpleLandingScreenLogin screen;
    
    ApplyConfigTask(SimpleLandingScreenLogin screen) {
        this.screen = screen;
    }

    @Override
    public Object compute() {
        screen.applyConfig(getArguments());
        return null;
    }
}

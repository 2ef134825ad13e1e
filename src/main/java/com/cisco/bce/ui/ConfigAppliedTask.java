/*
 * Task that passes its arguments to the screen's onConfigApplied when computed and returns null.
 * It does not catch StateSavedException.
 */
package com.cisco.bce.ui;

import com.cisco.bce.applicationController.task.BaseTask;
import com.cisco.bce.ui.exception.StateSavedException;

class ConfigAppliedTask extends BaseTask {
    final SimpleLandingScreenLogin screen;
    
    ConfigAppliedTask(SimpleLandingScreenLogin screen) {
        this.screen = screen;
    }

    @Override
    public Object compute() throws StateSavedException {
        screen.onConfigApplied(getArguments());
        return null;
    }
}

/*
 * Task that, when computed, asks the screen to load an envelope from the task's arguments and
 * returns null. StateSavedException is not caught.
 */
package com.cisco.bce.ui;

import com.cisco.bce.applicationController.task.BaseTask;
import com.cisco.bce.ui.exception.StateSavedException;

class LoadEnvelopeTask extends BaseTask {
    final SimpleLandingScreenLogin screen;
    
    LoadEnvelopeTask(SimpleLandingScreenLogin screen) {
        this.screen = screen;
    }

    @Override
    public Object compute() throws StateSavedException {
        screen.loadEnvelope(getArguments());
        return null;
    }
}

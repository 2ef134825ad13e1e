/*
 * Task that, when computed, passes its arguments to the screen's showDecryptedWithConfig and
 * returns null. Any StateSavedException from the call passes to the caller.
 */
package com.cisco.bce.ui;

import com.cisco.bce.applicationController.task.BaseTask;
import com.cisco.bce.ui.exception.StateSavedException;

class ShowDecryptedWithConfigTask extends BaseTask {
    final SimpleLandingScreenLogin screen;
    
    ShowDecryptedWithConfigTask(SimpleLandingScreenLogin screen) {
        this.screen = screen;
    }

    @Override
    public Object compute() throws StateSavedException {
        screen.showDecryptedWithConfig(getArguments());
        return null;
    }
}

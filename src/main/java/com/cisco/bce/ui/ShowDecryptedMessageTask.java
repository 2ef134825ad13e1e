/*
 * Task that, when computed, passes its arguments to the screen's showDecryptedMessage and returns
 * null. Any StateSavedException from the call is not caught.
 */
package com.cisco.bce.ui;

import com.cisco.bce.applicationController.task.BaseTask;
import com.cisco.bce.ui.exception.StateSavedException;

class ShowDecryptedMessageTask extends BaseTask {
    final SimpleLandingScreenLogin screen;
    
    ShowDecryptedMessageTask(SimpleLandingScreenLogin screen) {
        this.screen = screen;
    }

    @Override
    public Object compute() throws StateSavedException {
        screen.showDecryptedMessage(getArguments());
        return null;
    }
}

/*
 * Task that shows the not-enough-memory error on the login screen and returns null. Any
 * StateSavedException from the call reaches the caller uncaught.
 */
package com.cisco.bce.ui;

import com.cisco.bce.R;
import com.cisco.bce.applicationController.task.BaseTask;
import com.cisco.bce.ui.exception.StateSavedException;

class NotEnoughMemoryAlert extends BaseTask {
    final SimpleLandingScreenLogin screen;
    
    NotEnoughMemoryAlert(SimpleLandingScreenLogin screen) {
        this.screen = screen;
    }

    @Override
    public Object compute() throws StateSavedException {
        screen.showError(screen.getString(R.string.msg_not_enough_memory));
        return null;
    }
}

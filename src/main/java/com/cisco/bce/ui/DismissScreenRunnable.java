/*
 * Task whose run sends the login screen back through onBackPressed. It does not read the task
 * arguments.
 */
package com.cisco.bce.ui;

import com.cisco.bce.applicationController.task.BaseTask;

class DismissScreenRunnable extends BaseTask {
    final SimpleLandingScreenLogin screen;
    
    DismissScreenRunnable(SimpleLandingScreenLogin screen) {
        this.screen = screen;
    }

    @Override
    public void run() {
        screen.onBackPressed();
    }
}

/*
 * Task that first sends the screen back with onBackPressed, then opens the email client with the
 * task's arguments. The two calls always run in that order.
 */
package com.cisco.bce.ui;

import com.cisco.bce.applicationController.task.BaseTask;

class BackAndResetTask extends BaseTask {
    final SimpleLandingScreenLogin screen;
    
    BackAndResetTask(SimpleLandingScreenLogin screen) {
        this.screen = screen;
    }

    @Override
    public void run() {
        screen.onBackPressed();
        screen.openEmailClient(getArguments());
    }
}

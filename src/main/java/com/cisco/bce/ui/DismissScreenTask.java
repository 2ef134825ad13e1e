/*
 * Task whose run calls onBackPressed on an AdvancedSettingsScreen. It is the only task here bound
 * to that screen rather than the login screen.
 */
package com.cisco.bce.ui;

import com.cisco.bce.applicationController.task.BaseTask;

class DismissScreenTask extends BaseTask {
    final AdvancedSettingsScreen screen;
    
    DismissScreenTask(AdvancedSettingsScreen screen) {
        this.screen = screen;
    }

    @Override
    public void run() {
        screen.onBackPressed();
    }
}

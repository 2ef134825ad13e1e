/*
 * When run, hands the task's arguments to the landing screen's openAdvancedSettingsForImapSync and
 * produces no result of its own.
 */
package com.cisco.bce.ui;

import com.cisco.bce.applicationController.task.BaseTask;

class ClosePaneTask extends BaseTask {
    ClosePaneTask(SimpleLandingScreen landingScreen) {
        this.landingScreen = landingScreen;
    }

    @Override
    public void run() {
        landingScreen.openAdvancedSettingsForImapSync(getArguments());
    }

    final SimpleLandingScreen landingScreen;
}

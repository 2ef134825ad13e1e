package com.cisco.bce.ui;

import com.cisco.bce.applicationController.task.BaseTask;

/**
 * Same call as ClosePaneTask: opens the IMAP sync advanced settings with its arguments.
 */
class ReloadTask extends BaseTask {
    ReloadTask(SimpleLandingScreen landingScreen) {
        this.landingScreen = landingScreen;
    }

    @Override
    public void run() {
        landingScreen.openAdvancedSettingsForImapSync(getArguments());
    }

    final SimpleLandingScreen landingScreen;
}

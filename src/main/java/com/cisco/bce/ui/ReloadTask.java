package com.cisco.bce.ui;

import com.cisco.bce.applicationController.task.BaseTask;
import com.cisco.bce.loader.NavigationDataLoader;

import java.util.List;

/**
 * Same call as ClosePaneTask: opens the IMAP sync advanced settings with its arguments.
 * Built for a NavigationController, it loads navigation data off the main thread for an in-place refresh of the existing adapter.
 */
class ReloadTask extends BaseTask {

    final NavigationController owner;

    ReloadTask(NavigationController owner) {
        this.owner = owner;
        this.landingScreen = null;
    }

    ReloadTask(SimpleLandingScreen landingScreen) {
        this.landingScreen = landingScreen;
        this.owner = null;
    }

    @Override
    public void run() {
        if (owner == null) {
            landingScreen.openAdvancedSettingsForImapSync(getArguments());
            return;
        }
        NavigationDataLoader navigationDataLoader = new NavigationDataLoader(owner.context, owner.session);
        List items = navigationDataLoader.loadNavigationData();
        ReloadUpdateTask updateTask = new ReloadUpdateTask(this,items);
        owner.handler.post(updateTask);
    }

    final SimpleLandingScreen landingScreen;
}

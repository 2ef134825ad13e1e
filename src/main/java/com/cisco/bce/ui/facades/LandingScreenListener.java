/*
 * Turns the action bar navigation callbacks into facade calls. An account pick becomes a folder
 * pick of that account's inbox, a folder pick opens the password screen, and a manage pick opens
 * the content.
 */
package com.cisco.bce.ui.facades;

import android.os.Bundle;

import com.cisco.bce.dbObject.Folder;
import com.cisco.bce.service.ExtrasBundle;
import com.cisco.bce.ui.NavigationCallbacks;
import com.cisco.bce.ui.NavigationController;

/**
 * Routes the action bar's account, folder and manage picks to the landing facade; picks are
 * dropped while the controller is busy.
 */
class LandingScreenListener implements NavigationCallbacks {
    final SimpleLandingScreenFacade facade;

    LandingScreenListener(SimpleLandingScreenFacade facade) {
        this.facade = facade;
    }

    /**
     * Nothing needs setting up when the controller attaches.
     */
    @Override
    public void onAttached(NavigationController controller) {
    }

    @Override
    public void onAccountSelected(NavigationController controller, Bundle args) {
        // An account row opens that account's inbox.
        ExtrasBundle selection = new ExtrasBundle(args);
        // Overwrites any folder id the arguments held, so an account pick always lands on the
        // inbox.
        selection.setFolderId(Folder.INBOX.getCode());
        onFolderSelected(controller, selection.getBundle());
    }

    @Override
    public void onFolderSelected(NavigationController controller, Bundle args) {
        if (!controller.isBusy()) facade.showPasswordScreen(args);
    }

    @Override
    public void onManageSelected(NavigationController controller, Bundle args) {
        if (!controller.isBusy()) facade.showContent(args);
    }
}

package com.cisco.bce.ui;

import com.cisco.bce.ui.menuitem.MenuItemAction;

/**
 * Menu item action that starts a new message on the landing screen.
 */
class RefreshListTask extends MenuItemAction {
    RefreshListTask(SimpleLandingScreen landingScreen) {
        this.landingScreen = landingScreen;
    }

    @Override
    public void run() {
        landingScreen.composeNewMessage();
    }

    final SimpleLandingScreen landingScreen;
}

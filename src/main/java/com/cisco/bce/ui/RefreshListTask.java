package com.cisco.bce.ui;

import com.cisco.bce.ui.exception.StateSavedException;
import com.cisco.bce.ui.menuitem.MenuItemAction;

/**
 * Menu item action that starts a new message on the landing screen.
 * Built for the manage screen, it refreshes the list from the arguments; may throw StateSavedException, and the result is always
 * null.
 */
class RefreshListTask extends MenuItemAction {
    RefreshListTask(SimpleLandingScreen landingScreen) {
        this.landingScreen = landingScreen;
        this.screen = null;
    }

	final SimpleManageScreen screen;

	RefreshListTask(SimpleManageScreen simpleManageScreen) {
		this.screen = simpleManageScreen;
		this.landingScreen = null;
	}

	@Override
	public Object compute() throws StateSavedException {
		if (screen != null) screen.refreshList(getArguments());
		return null;
	}

    @Override
    public void run() {
        if (landingScreen != null) landingScreen.composeNewMessage();
    }

    final SimpleLandingScreen landingScreen;
}

/*
 * A menu item action that, when run, builds a preference transition from the task's arguments and
 * applies it to the landing screen.
 */
package com.cisco.bce.ui;

import com.cisco.bce.ui.menuitem.MenuItemAction;
import com.cisco.bce.ui.transitions.LandingScreenFacadePreferenceTransition;

class ShowPreferenceAltTask extends MenuItemAction {
    ShowPreferenceAltTask(SimpleLandingScreen landingScreen) {
        this.landingScreen = landingScreen;
    }

    @Override
    public void run() {
        landingScreen.applyTransition(LandingScreenFacadePreferenceTransition
                .fromBundle(getArguments()));
    }

    final SimpleLandingScreen landingScreen;
}

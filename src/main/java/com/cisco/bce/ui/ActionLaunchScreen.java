package com.cisco.bce.ui;

/**
 * Landing-screen listener that reacts to the event by telling the screen it is given to go to its
 * launch screen.
 */
public class ActionLaunchScreen implements LandingScreenListener {
    ActionLaunchScreen() {}

    @Override
    public void onLandingScreen(SimpleLandingScreenLogin screen) {
        screen.goToLaunchScreen();
    }
}

package com.cisco.bce.ui;

/**
 * Landing-screen listener that reacts to the event by telling the screen it is given to go to its
 * landing screen.
 */
public class ActionLandingScreen implements LandingScreenListener {
    ActionLandingScreen() {}

    @Override
    public void onLandingScreen(SimpleLandingScreenLogin screen) {
        screen.goToLandingScreen();
    }
}

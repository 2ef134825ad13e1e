package com.cisco.bce.ui;

/**
 * Landing-screen listener that reacts to the event by calling onBackPressed on the screen it is
 * given.
 */
public class ActionBack implements LandingScreenListener {
    ActionBack() {}

    @Override
    public void onLandingScreen(SimpleLandingScreenLogin screen) {
        screen.onBackPressed();
    }
}

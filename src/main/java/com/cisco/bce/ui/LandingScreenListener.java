/*
 * Callback that receives a SimpleLandingScreenLogin through its single method.
 */
package com.cisco.bce.ui;

public interface LandingScreenListener {
	void onLandingScreen(SimpleLandingScreenLogin screenLogin);
}

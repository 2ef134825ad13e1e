/*
 * Runnable that hands the bundle fixed at construction to the screen's applyConfig.
 * ApplyConfigTask does the same with its task arguments instead.
 */
package com.cisco.bce.ui;

import android.os.Bundle;

class ApplyConfigRunnable implements Runnable {
    final Bundle bundle;
    final SimpleLandingScreenLogin screen;

    ApplyConfigRunnable(SimpleLandingScreenLogin screen, Bundle bundle) {
        this.screen = screen;
        this.bundle = bundle;
    }

    @Override
    public void run() {
        this.screen.applyConfig(this.bundle);
    }
}

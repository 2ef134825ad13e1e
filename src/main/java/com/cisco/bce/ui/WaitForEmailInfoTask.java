/*
 * Runnable that retries starting an email-info request on the screen, reposting itself on the
 * screen's handler after 100 ms each time startRequest returns false.
 */
package com.cisco.bce.ui;

import android.os.Bundle;

import com.cisco.bce.asyncRequests.GetEmailInfoAsyncRequest;

/* package */class WaitForEmailInfoTask implements Runnable {
    final Bundle bundle;
    final GetEmailInfoAsyncRequest request;
    final SimpleLandingScreenLogin screen;

    WaitForEmailInfoTask(SimpleLandingScreenLogin screen, GetEmailInfoAsyncRequest request, Bundle bundle) {
        this.screen = screen;
        this.request = request;
        this.bundle = bundle;
    }

    /**
     * The same stored bundle is passed to saveToBundle on every attempt, and startRequest receives
     * its result. Retries continue with no limit until startRequest returns true.
     */
    @Override
    public void run() {
        // Retry until the screen accepts the result
        if (!screen.startRequest(request.saveToBundle(bundle)))
            screen.handler.postDelayed(this, 100);
    }
}

package com.cisco.bce.ui;

import com.cisco.bce.asyncRequests.DecryptAsyncRequest;

/**
 * Offers the decrypt request every 100 ms on the screen handler until the encryption service has
 * queued it.
 */
class DecryptPollTask implements Runnable {

    final SimpleLandingScreen screen;
    final DecryptAsyncRequest request;

    DecryptPollTask(final SimpleLandingScreen screen, final DecryptAsyncRequest request) {
        this.screen = screen;
        this.request = request;
    }

    @Override
    public void run() {

        // startRequest is false while the service is not bound yet; once it has queued the
        // request nothing is posted again.
        if (!this.screen.startRequest(this.request.toBundle())) {
            this.screen.handler.postDelayed(this, 100);
        }
    }
}

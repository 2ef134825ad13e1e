package com.cisco.bce.ui;

import com.cisco.bce.asyncRequests.DecryptAsyncRequest;

/**
 * Repeats the check every 100 ms on the screen handler until the decrypt request is done.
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

        // Once isRequestDone is true nothing is posted again, so the polling loop ends.
        if (!this.screen.startRequest(this.request.toBundle())) {
            this.screen.handler.postDelayed(this, 100);
        }
    }
}

/*
 * Runnable that tries to start a decrypt request on the screen, reposting itself on the screen's
 * handler after 100 ms each time startRequest returns false.
 */
package com.cisco.bce.ui;

import com.cisco.bce.asyncRequests.DecryptAsyncRequest;

/* package */class WaitForDecryptTask implements Runnable {
    final DecryptAsyncRequest request;
    final SimpleLandingScreenLogin screen;

    WaitForDecryptTask(SimpleLandingScreenLogin screen, DecryptAsyncRequest request) {
        this.screen = screen;
        this.request = request;
    }

    /**
     * toBundle is called again on every attempt. There is no attempt limit, so the runnable stops
     * only when startRequest returns true.
     */
    @Override
    public void run() {
        // Retry until the screen accepts the result
        if (!screen.startRequest(this.request.toBundle()))
            screen.handler.postDelayed(this, 100);
    }
}

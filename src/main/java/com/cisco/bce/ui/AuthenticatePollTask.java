/*
 * Keeps offering an authenticate request to the landing screen, reposting itself on the screen
 * handler 100 ms later until the screen accepts it.
 */
package com.cisco.bce.ui;

import com.cisco.bce.asyncRequests.AuthenticateAsyncRequest;

class AuthenticatePollTask implements Runnable {
	
	final SimpleLandingScreen screen;
    final AuthenticateAsyncRequest request;
    
    AuthenticatePollTask(final SimpleLandingScreen screen, final AuthenticateAsyncRequest request) {
    	this.screen = screen;
    	this.request = request;
    }
	
	@Override
    public void run() {
        	
    	// Each attempt rebuilds the bundle with toBundle, and once startRequest returns true
    	// nothing more is posted.
    	if (!screen.startRequest(this.request.toBundle())) {
    		screen.handler.postDelayed(this, 100);
    	}
    }
}

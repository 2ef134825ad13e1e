/*
 * Runnable that starts contact picking on the landscape compose screen. It passes that screen's
 * contactsBundle field, which is read when run rather than when built.
 */
package com.cisco.bce.ui;

class LandscapeComposeRunnable implements Runnable {

	final LandscapeCompose compose;

	LandscapeComposeRunnable(LandscapeCompose landscapeCompose) {
		this.compose = landscapeCompose;
	}

	@Override
	public void run() {
		compose.pickContact(compose.contactsBundle);
	}

}

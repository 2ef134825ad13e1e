/*
 * Action-mode handler whose call opens the manage screen's expiration actions and returns true
 * through runAction, boxed as Object.
 */
package com.cisco.bce.ui;

import com.cisco.bce.actionmode.ActionModeHandler;

class ExpirationActionsCallable extends ActionModeHandler {

	final SimpleManageScreen screen;

	ExpirationActionsCallable(SimpleManageScreen simpleManageScreen) {
		this.screen = simpleManageScreen;
	}

	public Boolean runAction() {
		screen.openExpirationActions();
		return true;
	}

	@Override
	public Object call() {
		return runAction();
	}
}

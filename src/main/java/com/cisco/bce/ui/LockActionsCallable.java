/*
 * Action-mode handler whose call opens the manage screen's lock actions and returns true through
 * runAction, boxed as Object.
 */
package com.cisco.bce.ui;

import com.cisco.bce.actionmode.ActionModeHandler;

class LockActionsCallable extends ActionModeHandler {

	final SimpleManageScreen screen;

	LockActionsCallable(SimpleManageScreen simpleManageScreen) {
		this.screen = simpleManageScreen;
	}

	public Boolean runAction() {
		screen.openLockActions();
		return true;
	}

	@Override
	public Object call() {
		return runAction();
	}

}

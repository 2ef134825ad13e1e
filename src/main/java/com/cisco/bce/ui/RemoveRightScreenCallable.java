/*
 * Action-mode handler whose call removes the manage screen's right screen. Unlike the other
 * action-mode handlers here, runAction returns false.
 */
package com.cisco.bce.ui;

import com.cisco.bce.actionmode.ActionModeHandler;

class RemoveRightScreenCallable extends ActionModeHandler {

	final SimpleManageScreen screen;

	RemoveRightScreenCallable(SimpleManageScreen simpleManageScreen) {
		screen = simpleManageScreen;
	}

	public Boolean runAction() {
		screen.removeRightScreen();
		return false;
	}

	@Override
	public Object call() {
		return runAction();
	}
}

/*
 * Action-mode handler whose call ends the manage screen's action mode and returns true through
 * runAction, boxed as Object.
 */
package com.cisco.bce.ui;

import com.cisco.bce.actionmode.ActionModeHandler;

class FinishActionModeCallable extends ActionModeHandler {

	final SimpleManageScreen screen;

	FinishActionModeCallable(SimpleManageScreen simpleManageScreen) {
		this.screen = simpleManageScreen;
	}

	public Boolean runAction() {
		screen.finishActionMode();
		return true;
	}

	@Override
	public Object call() {
		return runAction();
	}

}

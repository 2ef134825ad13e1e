/*
 * Menu-item action that, when run, builds a facade preference transition from its arguments and
 * applies it to the manage screen.
 */
package com.cisco.bce.ui;

import com.cisco.bce.ui.menuitem.MenuItemAction;
import com.cisco.bce.ui.transitions.ManageScreenFacadePreferenceTransition;

class ManageTransitionRunnable extends MenuItemAction {

	final SimpleManageScreen screen;

	ManageTransitionRunnable(SimpleManageScreen simpleManageScreen) {
		this.screen = simpleManageScreen;
	}

	@Override
	public void run() {
		screen.applyTransition(ManageScreenFacadePreferenceTransition
				.fromBundle(getArguments()));
	}
}

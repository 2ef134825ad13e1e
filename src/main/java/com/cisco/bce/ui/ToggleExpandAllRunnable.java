/*
 * Menu-item action that, when run, toggles expand-all on the manage screen, passing the action's
 * own menu item.
 */
package com.cisco.bce.ui;

import com.cisco.bce.ui.menuitem.MenuItemAction;

class ToggleExpandAllRunnable extends MenuItemAction {

	final SimpleManageScreen screen;

	ToggleExpandAllRunnable(SimpleManageScreen simpleManageScreen) {
		this.screen = simpleManageScreen;
	}

	@Override
	public void run() {
		screen.toggleExpandAll(getMenuItem());
	}
}

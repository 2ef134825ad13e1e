/*
 * Menu-item action that, when run, asks the manage screen given at construction to open compose
 * with recipients.
 */
package com.cisco.bce.ui;

import com.cisco.bce.ui.menuitem.MenuItemAction;

class ComposeWithRecipientsRunnable extends MenuItemAction {

	final SimpleManageScreen screen;

	ComposeWithRecipientsRunnable(SimpleManageScreen simpleManageScreen) {
		this.screen = simpleManageScreen;
	}

	@Override
	public void run() {
		screen.openComposeWithRecipients();
	}
}

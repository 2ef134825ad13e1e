/*
 * Navigation callbacks that forward folder, manage and account selections from a
 * NavigationController to the facade they were built with, and drop any selection made while the
 * controller reports it is busy.
 */
package com.cisco.bce.ui.facades;

import android.os.Bundle;

import com.cisco.bce.ui.NavigationCallbacks;
import com.cisco.bce.ui.NavigationController;

class ManageScreenCallbacks implements NavigationCallbacks {
	final SimpleManageScreenFacade facade;
	
	ManageScreenCallbacks(SimpleManageScreenFacade facade) {
		this.facade = facade;
	}

	/**
	 * Attachment needs no response here, so this callback does nothing.
	 */
	@Override
	public void onAttached(NavigationController controller) {}

	@Override
	public void onFolderSelected(NavigationController controller, Bundle selection) {
		if (!controller.isBusy()) facade.activity.openSelection(selection);
	}

	@Override
	public void onManageSelected(NavigationController controller, Bundle selection) {
		if (!controller.isBusy()) facade.activity.openSelection(selection);
	}

	@Override
	public void onAccountSelected(NavigationController controller, Bundle selection) {
		if (!controller.isBusy()) facade.showAccount(selection);
	}
}

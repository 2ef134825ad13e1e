/*
 * Runnable that, when run, hides the manage screen's indeterminate progress indicator.
 */
package com.cisco.bce.ui;

class ManageProgressRunnable implements Runnable {

	final SimpleManageScreen screen;

	ManageProgressRunnable(SimpleManageScreen simpleManageScreen) {
		this.screen = simpleManageScreen;
	}

	@Override
	public void run() {
		screen.setProgressBarIndeterminateVisibility(false);
	}
}

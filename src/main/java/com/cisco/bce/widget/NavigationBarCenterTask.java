/*
 * A Runnable that pads a NavigationBar's tab container so the tab at a position sits centred, then
 * clears the bar's scrollRunnable.
 */
package com.cisco.bce.widget;

import android.view.View;

class NavigationBarCenterTask implements Runnable {
	final View view;
	final int position;
	final NavigationBar bar;

	NavigationBarCenterTask(NavigationBar bar, View view, int position) {
		this.bar = bar;
		this.view = view;
		this.position = position;
	}	
	
	public void run() {
	    int width = bar.getVisibleWidth();
		// pad so that the view at the given position is centered
		final int endPaddingLeft = (width - view.getMeasuredWidth())/2 - position * view.getMeasuredWidth();
		final int endPaddingRight = (width - view.getMeasuredWidth())/2 - (bar.tabContainer.getChildCount() - 1 - position)*view.getMeasuredWidth();
		bar.tabContainer.setPadding(endPaddingLeft, 0, endPaddingRight, 0);
		
		bar.scrollRunnable = null;
	}
}

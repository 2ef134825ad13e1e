/*
 * Click listener bound to one row position. On click it passes the view and that position to the
 * NavigationAdapter's item listener, and does nothing while none is set.
 */
package com.cisco.bce.adapter;

import android.view.View;

class NavigationClickListener implements View.OnClickListener {

	final NavigationAdapter navigationAdapter;
	final int position;

	NavigationClickListener(NavigationAdapter navigationAdapter, int position) {
		this.navigationAdapter = navigationAdapter;
		this.position = position;
	}

	@Override
	public void onClick(View v) {
		if(navigationAdapter.itemClickListener != null) {
			navigationAdapter.itemClickListener.onItemSelected(v, position);
		}
	}

}

/*
 * Click listener that reports its fixed position to the owning NavigationAdapter's item listener
 * and does nothing while that listener is null.
 */
package com.cisco.bce.adapter;

import android.view.View;

class PositionClickListener implements View.OnClickListener {
	final NavigationAdapter owner;
	final int position;

	PositionClickListener(NavigationAdapter navigationAdapter, int position) {
		this.owner = navigationAdapter;
		this.position = position;
	}

	@Override
	public void onClick(View v) {
		if (owner.itemClickListener != null) {
			owner.itemClickListener.onItemSelected(v, position);
		}
	}
}

package com.cisco.bce.host;

import android.view.View;

/**
 * Callback to be invoked when an item has been clicked.
 *
 */
public interface ItemClickListener {
	/**
	 * The position is that of the clicked item inside its list.
	 */
	public void onItemClick(View v, int position);
}

/*
 * A callback that is given the selected item's View and its position.
 */
package com.cisco.bce.host;

import android.view.View;

public interface ItemSelectListener {
	public void onItemSelected(View v, int position);
}

/*
 * Caches the title and detail text views of a collapsed account row.
 */
package com.cisco.bce.adapter;

import android.widget.TextView;

class NavigationTextHolder {
	
	TextView titleView;
	TextView detailView;

}

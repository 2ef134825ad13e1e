/*
 * Caches the title and subtitle views of a two-line row.
 */
package com.cisco.bce.ui.adapter;

import android.widget.TextView;

class TwoLineViewHolder {

	TextView title;
	TextView subtitle;
	
}

/*
 * Caches the single text view of a one-line row.
 */
package com.cisco.bce.ui.adapter;

import android.widget.TextView;

class OneLineViewHolder {

	TextView label;
	
}

/*
 * Caches the checkmark, label and detail views of a drop-down account row.
 */
package com.cisco.bce.adapter;

import android.widget.CheckedTextView;
import android.widget.ImageView;

class AccountDropDownHolder {
	
	ImageView checkmark;
	CheckedTextView label;
	CheckedTextView detail;

}

/*
 * Caches the folder name TextView of a row, stored in its view tag.
 */
package com.cisco.bce.adapter;

import android.widget.TextView;

class FolderViewHolder {

	TextView nameView;

	FolderViewHolder() {
		super();
	}

}

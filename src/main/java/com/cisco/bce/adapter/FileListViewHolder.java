/*
 * Caches a file row's icon and name views, plus its FileListAdapter.
 */
package com.cisco.bce.adapter;

import android.widget.ImageView;
import android.widget.TextView;

class FileListViewHolder {
	
	final FileListAdapter adapter;
	
	ImageView iconView;
	TextView nameView;
	
	FileListViewHolder(FileListAdapter adapter) {
		this.adapter = adapter;
	}

}

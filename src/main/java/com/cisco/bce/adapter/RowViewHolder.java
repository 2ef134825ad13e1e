/*
 * Caches a message row's child views, found once by MessageRowBinder and kept in the row tag to
 * avoid repeated findViewById lookups.
 */
package com.cisco.bce.adapter;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

class RowViewHolder {
	final MessageRowBinder owner;
	CheckBox selector;
	View selectorWrapper;
	TextView emailLabel;
	TextView subjectLabel;
	TextView dateLabel;
	ImageView attachmentIcon;
	ImageView securityIcon;

	RowViewHolder(MessageRowBinder messageRowBinder) {
		this.owner = messageRowBinder;
	}
}

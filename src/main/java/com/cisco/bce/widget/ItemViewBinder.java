/*
 * Looks up an item row's child views once and stores them in an ItemViewHolder set as the row's
 * tag, so later binding reads the holder instead of searching the view tree.
 */
package com.cisco.bce.widget;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.cisco.bce.R;

public class ItemViewBinder {

	public void createHolder(View itemView){
		ItemViewHolder holder = new ItemViewHolder();
		// Uses the row itself when its own id is itemWrapper, and otherwise searches its children.
		holder.itemWrapper = (itemView.getId() == R.id.itemWrapper? itemView: itemView.findViewById(R.id.itemWrapper));
		// If the layout lacks an id, the matching holder field stays null.
		holder.selector = (CheckBox)itemView.findViewById(R.id.selector);
		holder.subjectView = (TextView)itemView.findViewById(R.id.messageSubject);
		holder.dateView = (TextView)itemView.findViewById(R.id.messageSentDate);
		holder.sentFromMobileIcon = (ImageView)itemView.findViewById(R.id.sentFromMobileLabel);
		holder.collapseWrapper = itemView.findViewById(R.id.buttonCollapseGroupWrapper);
		holder.collapseIcon = (ImageView)itemView.findViewById(R.id.buttonCollapseGroup);
        holder.recipientsHeader = itemView.findViewById(R.id.recipients_header);
		itemView.setTag(holder);
	}
}

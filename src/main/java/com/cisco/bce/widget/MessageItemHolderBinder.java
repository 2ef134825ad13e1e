/*
 * Builds a MessageItemHolder for a row view and attaches it as the view's tag, so later code can
 * reuse the looked-up children instead of searching the view tree again. bind must run once on
 * each newly created row view, before anything reads the tag.
 */
package com.cisco.bce.widget;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.cisco.bce.R;

/**
 * Creates a holder for the views of a message row and stores it as the row's tag
 * 
 */
public class MessageItemHolderBinder {
	public void bind(View view) {
		MessageItemHolder holder = new MessageItemHolder();
		holder.checkBox = (CheckBox) view.findViewById(R.id.selector);
		// The recipient view is private in the holder, so it goes through the setter; the other
		// fields are assigned directly.
		holder.setTo((TextView) view.findViewById(R.id.list_item_to));
		holder.subject = (TextView) view.findViewById(R.id.list_item_subject);
		holder.sent = (TextView) view.findViewById(R.id.list_item_sent);
        holder.opened = (TextView) view.findViewById(R.id.list_item_opened);
		holder.expires = (TextView) view.findViewById(R.id.list_item_expires);
		holder.locked = (TextView) view.findViewById(R.id.list_item_locked);
		holder.openIcon = (ImageView) view.findViewById(R.id.openIcon);
		holder.expirationIcon = (ImageView) view.findViewById(R.id.expirationIcon);
		holder.lockIcon = (ImageView) view.findViewById(R.id.lockIcon);
		holder.expirationIconTablet = (ImageView) view.findViewById(R.id.expirationIconTablet);
		holder.lockIconTablet = (ImageView) view.findViewById(R.id.lockIconTablet);        

		// findViewById returns null for an id that is absent from the row layout, so any holder
		// field may be null and readers must check the fields they use.
		view.setTag(holder);
	}
}

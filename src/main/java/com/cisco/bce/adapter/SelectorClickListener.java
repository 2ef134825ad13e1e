/*
 * Handles clicks on a row's checkbox by passing the enclosing row and its bound position to the
 * adapter's selector listener, if one is set.
 */
package com.cisco.bce.adapter;

import android.view.View;
import android.widget.ListView;

class SelectorClickListener implements View.OnClickListener {

	final MessageRowBinder owner;
	final int position;

	SelectorClickListener(MessageRowBinder messageRowBinder, int position) {
		this.owner = messageRowBinder;
		this.position = position;
	}

	@Override
	public void onClick(View v) {
		if (owner.adapter.selectorClickListener != null) {
			View view = v;
			// Search for ItemView
			while (!(view.getParent() instanceof ListView)) {
				view = (View) view.getParent();
			}
			owner.adapter.selectorClickListener.onItemClick(view, position);
		}
	}
}

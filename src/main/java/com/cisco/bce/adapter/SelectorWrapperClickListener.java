/*
 * Handles clicks on the area around a row's selector the same way as the checkbox listener, so
 * both report the same row view and position.
 */
package com.cisco.bce.adapter;

import android.view.View;
import android.widget.ListView;

class SelectorWrapperClickListener implements View.OnClickListener {

	final MessageRowBinder owner;
	final int position;

	SelectorWrapperClickListener(MessageRowBinder messageRowBinder, int position) {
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

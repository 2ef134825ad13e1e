/*
 * Forwards a row click, with the position captured at bind time, to the LandingInboxAdapter's item
 * listener when one is set.
 */
package com.cisco.bce.adapter;

import android.view.View;

class RowClickListener implements View.OnClickListener {

	final MessageRowBinder owner;
	final int position;

	RowClickListener(MessageRowBinder messageRowBinder, int position) {
		this.owner = messageRowBinder;
		this.position = position;
	}

	@Override
	public void onClick(View v) {
		if (owner.adapter.itemClickListener != null) {
			owner.adapter.itemClickListener.onItemSelected(v, position);
		}
	}

}

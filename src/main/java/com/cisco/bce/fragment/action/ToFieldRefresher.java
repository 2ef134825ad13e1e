/*
 * Clears the To field and refills it from the owner's cover, which DraftMenuHandler sets before
 * posting this to run on the UI thread.
 */
package com.cisco.bce.fragment.action;

import android.text.TextUtils;

import com.cisco.bce.fragment.view.ComposeViewHolder;
import com.cisco.bce.model.SingleRecipient;

class ToFieldRefresher implements Runnable {
	final DraftMenuHandler owner;
	final ComposeViewHolder view;

	ToFieldRefresher(DraftMenuHandler mmh, ComposeViewHolder mv) {
		owner = mmh;
		view = mv;
	}

	@Override
	public void run() {
		view.getToField().setText("");
        for(SingleRecipient to : owner.cover.getToRecipients())
        {
            // Recipients with blank addresses are skipped, and every kept entry gets a trailing
            // comma.
            if (!TextUtils.isEmpty(to.getAddress())) {
            	view.getToField().append(to.toString() + ",");
            }
        }
        view.getToField().dismissDropDown();
	}
}

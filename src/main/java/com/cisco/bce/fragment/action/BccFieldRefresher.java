/*
 * Clears the Bcc field and refills it from the owner's cover, which DraftMenuHandler sets before
 * posting this to run on the UI thread.
 */
package com.cisco.bce.fragment.action;

import android.text.TextUtils;

import com.cisco.bce.fragment.view.ComposeViewHolder;
import com.cisco.bce.model.SingleRecipient;

class BccFieldRefresher implements Runnable {
	final DraftMenuHandler owner;
	final ComposeViewHolder view;

	BccFieldRefresher(DraftMenuHandler mmh, ComposeViewHolder mv) {
		owner = mmh;
		view = mv;
	}

	@Override
	public void run() {
		view.getBccField().setText("");
        for(SingleRecipient bcc : owner.cover.getBccRecipients())
        {
            // Recipients with blank addresses are skipped, and every kept entry gets a trailing
            // comma.
            if (!TextUtils.isEmpty(bcc.getAddress())) {
            	view.getBccField().append(bcc.toString() + ",");
            }
        }
        view.getBccField().dismissDropDown();
	}
}

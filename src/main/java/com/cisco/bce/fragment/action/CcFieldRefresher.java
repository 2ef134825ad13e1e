/*
 * Clears the Cc field and refills it from the owner's cover, which DraftMenuHandler sets before
 * posting this to run on the UI thread.
 */
package com.cisco.bce.fragment.action;

import android.text.TextUtils;

import com.cisco.bce.fragment.view.ComposeViewHolder;
import com.cisco.bce.model.SingleRecipient;

class CcFieldRefresher implements Runnable {
	final DraftMenuHandler owner;
	final ComposeViewHolder view;

	CcFieldRefresher(DraftMenuHandler mmh, ComposeViewHolder mv) {
		owner = mmh;
		view = mv;
	}

	@Override
	public void run() {
		view.getCcField().setText("");
        for(SingleRecipient cc : owner.cover.getCcRecipients())
        {
            // Recipients with blank addresses are skipped, and every kept entry gets a trailing
            // comma.
            if (!TextUtils.isEmpty(cc.getAddress())) {
            	view.getCcField().append(cc.toString() + ",");
            }
        }
        view.getCcField().dismissDropDown();
	}
}

/*
 * Fills the To field of a reply on the UI thread. The original sender comes first, followed by the
 * original To recipients minus the signed-in username and the sender, with blank addresses
 * skipped.
 */
package com.cisco.bce.fragment.action;

import android.text.TextUtils;

import com.cisco.bce.fragment.ComposeFragment;
import com.cisco.bce.fragment.view.ComposeViewHolder;
import com.cisco.bce.model.Auth;
import com.cisco.bce.model.SingleRecipient;

import java.util.List;

class ReplyRecipientUpdater implements Runnable {
	final ReplyMenuHandler owner;
	final ComposeViewHolder view;
	final ComposeFragment fragment;
	final Auth auth;

	ReplyRecipientUpdater(ReplyMenuHandler mmh, ComposeViewHolder mv, ComposeFragment cf, Auth a) {
		owner = mmh;
		view = mv;
		fragment = cf;
		auth = a;
	}

	@Override
	public void run() {
		view.getToField().setText("");
        // The sender is appended as-is with a comma. Excluding it from the list below keeps it
        // from appearing twice, for example "s," followed by "b," when the To list was s, b and
        // the user.
        view.getToField().append(owner.cover.getSender() + ",");
        List<SingleRecipient> toList = fragment.excludeRecipients(owner.cover.getToRecipients(), new String[]{auth.getUsername(),owner.cover.getSender()});
        for(SingleRecipient to : toList)
        {
            if (!TextUtils.isEmpty(to.getAddress())) {
            	view.getToField().append(to.toString() + ",");
            }
        }
	}
}

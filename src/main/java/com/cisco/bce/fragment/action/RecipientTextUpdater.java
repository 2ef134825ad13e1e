/*
 * Replaces the Cc field's text with the recipients given to the constructor. The field is cleared,
 * then each recipient with a non-empty name is appended as its string form plus a comma, so two
 * named recipients A and B give "A,B,". This variant leaves any suggestion list open.
 */
package com.cisco.bce.fragment.action;

import android.text.TextUtils;

import com.cisco.bce.fragment.view.ComposeViewHolder;
import com.cisco.bce.model.SingleRecipient;

import java.util.List;

class RecipientTextUpdater implements Runnable {
    private final ReplyMenuHandler owner;
    private final ComposeViewHolder composeViews;
    /**
     * This is a raw list, and run casts each element to SingleRecipient, so an element of another
     * type throws ClassCastException there.
     */
    private final List recipients;

    RecipientTextUpdater(ReplyMenuHandler owner, ComposeViewHolder views, List recipients) {
        this.owner = owner;
        this.composeViews = views;
        this.recipients = recipients;
    }

    @Override
    public void run() {
        composeViews.getCcField().setText("");
        for (SingleRecipient recipient : (List<SingleRecipient>) recipients) {
            if (!TextUtils.isEmpty(recipient.getName())) {
                composeViews.getCcField().append(recipient.toString() + ",");
            }
        }
    }
}

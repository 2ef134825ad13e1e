/*
 * Rebuilds the Cc field from the owner's cover when it runs. It clears the field, then appends
 * each Cc recipient that has a name, followed by a comma. Finally it closes the field's suggestion
 * drop-down.
 */
package com.cisco.bce.fragment.action;

import android.text.TextUtils;

import com.cisco.bce.fragment.view.ComposeViewHolder;
import com.cisco.bce.model.SingleRecipient;

import java.util.List;

class RecipientDropDownUpdater implements Runnable {
    private final ReplyMenuHandler owner;
    private final ComposeViewHolder composeViews;

    RecipientDropDownUpdater(ReplyMenuHandler owner, ComposeViewHolder views) {
        this.owner = owner;
        this.composeViews = views;
    }

    @Override
    public void run() {
        composeViews.getCcField().setText("");
        for (SingleRecipient recipient : (List<SingleRecipient>) owner.cover.getCcRecipients()) {
            // TextUtils.isEmpty covers both null and "", so recipients without a name are left out
            // of the field.
            if (!TextUtils.isEmpty(recipient.getName())) {
                composeViews.getCcField().append(recipient.toString() + ",");
            }
        }
        // Closes any suggestion list left open after the text was rewritten.
        composeViews.getCcField().dismissDropDown();
    }
}

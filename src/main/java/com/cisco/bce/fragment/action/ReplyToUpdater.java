/*
 * Sets the To field to the cover's sender plus a trailing comma. The field is cleared first, so
 * running it more than once still leaves a single entry.
 */
package com.cisco.bce.fragment.action;

import com.cisco.bce.fragment.view.ComposeViewHolder;
import com.cisco.bce.model.AndroidEnvelopeCover;

class ReplyToUpdater implements Runnable {
    final ReplyActionHandler owner;
    final ComposeViewHolder views;
    final AndroidEnvelopeCover cover;

    ReplyToUpdater(ReplyActionHandler owner, ComposeViewHolder views, AndroidEnvelopeCover cover) {
        this.owner = owner;
        this.views = views;
        this.cover = cover;
    }

    @Override
    public void run() {
        views.getToField().setText("");
        views.getToField().append(cover.getSender() + ",");
    }
}

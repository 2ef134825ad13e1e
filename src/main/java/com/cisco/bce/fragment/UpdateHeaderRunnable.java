/*
 * Refills the To, Cc and Bcc fields with the full recipient strings from the envelope. It is
 * posted after the header expands, so it replaces the shortened "first address ..." text shown
 * while collapsed.
 */
package com.cisco.bce.fragment;

import com.cisco.bce.model.AndroidEnvelopeCover;

class UpdateHeaderRunnable implements Runnable {
    final ReadMessageFragment owner;
    final AndroidEnvelopeCover cover;

    UpdateHeaderRunnable(ReadMessageFragment owner, AndroidEnvelopeCover cover) {
        this.owner = owner;
        this.cover = cover;
    }

    @Override
    public void run() {
        // Clearing first makes the appends below replace the old text rather than extend it.
        owner.viewHolder.getToText().setText("");
        owner.viewHolder.getCcText().setText("");
        owner.viewHolder.getBccText().setText("");

        owner.viewHolder.getToText().append(cover.getToRecipientsString());
        owner.viewHolder.getCcText().append(cover.getCcRecipientsString());
        owner.viewHolder.getBccText().append(cover.getBccRecipientsString());
    }
}

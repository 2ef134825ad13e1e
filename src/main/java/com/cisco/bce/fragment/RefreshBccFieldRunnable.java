/*
 * Rebuilds the Bcc field from the recipients the compose fragment reports for it, taking that list
 * before the field is cleared. Each recipient with a non-empty address is appended as its string
 * form plus a comma, so two such recipients give two comma-ended entries.
 */
package com.cisco.bce.fragment;

import android.text.TextUtils;

import com.cisco.bce.model.SingleRecipient;

import java.util.List;

class RefreshBccFieldRunnable implements Runnable {

    final ComposeFragment fragment;

    RefreshBccFieldRunnable(ComposeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        final List<SingleRecipient> nonRemovable = fragment.getNonRemovableRecipients(fragment.views.getBccField());
        fragment.views.getBccField().setText("");
        for (SingleRecipient recipient : nonRemovable) {
            if (!TextUtils.isEmpty(recipient.getAddress())) {
                fragment.views.getBccField().append(recipient.toString() + ",");
            }
        }
    }
}

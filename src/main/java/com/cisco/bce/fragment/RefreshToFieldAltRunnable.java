/*
 * Rebuilds the To field from the recipients the compose fragment reports for it, taking that list
 * before the field is cleared. Each recipient with a non-empty address is appended as its string
 * form plus a comma, so two such recipients give two comma-ended entries.
 */
package com.cisco.bce.fragment;

import android.text.TextUtils;

import com.cisco.bce.model.SingleRecipient;

import java.util.List;

class RefreshToFieldAltRunnable implements Runnable {

    final ComposeFragment fragment;

    RefreshToFieldAltRunnable(ComposeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        final List<SingleRecipient> nonRemovable = fragment.getNonRemovableRecipients(fragment.views.getToField());
        fragment.views.getToField().setText("");
        for (SingleRecipient recipient : nonRemovable) {
            if (!TextUtils.isEmpty(recipient.getAddress())) {
                fragment.views.getToField().append(recipient.toString() + ",");
            }
        }
    }
}

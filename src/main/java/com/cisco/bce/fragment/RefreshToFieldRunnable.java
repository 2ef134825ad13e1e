/*
 * Rebuilds the To field from the recipients the compose fragment reports for it, taking that list
 * before the field is cleared. It appends each recipient as its string form plus a comma, skipping
 * any with an empty address or whose display text equals the undisclosed-recipients title.
 */
package com.cisco.bce.fragment;

import android.text.TextUtils;

import com.cisco.bce.R;
import com.cisco.bce.model.SingleRecipient;

import java.util.List;

class RefreshToFieldRunnable implements Runnable {

    final ComposeFragment fragment;

    RefreshToFieldRunnable(ComposeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        final List<SingleRecipient> nonRemovable = fragment.getNonRemovableRecipients(fragment.views.getToField());
        fragment.views.getToField().setText("");
        for (SingleRecipient recipient : nonRemovable) {
            // The title is compared as an exact string, so a recipient whose display text matches
            // the resource wording is dropped even when its address is non-empty.
            if (!TextUtils.isEmpty(recipient.getAddress()) && !recipient.getDisplayText().toString().equals(fragment.getString(R.string.title_undisclosed_recipients))) {
                fragment.views.getToField().append(recipient.toString() + ",");
            }
        }
    }
}

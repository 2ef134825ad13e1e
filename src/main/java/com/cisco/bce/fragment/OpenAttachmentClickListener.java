/*
 * Handles the save button on one attachment row of the reading screen. It asks the hosting
 * activity to save that attachment, using the login landing screen's saveAttachment when that
 * screen is the host and the regular landing screen's otherwise.
 */
package com.cisco.bce.fragment;

import android.view.View;

import com.cisco.bce.model.Attachment;
import com.cisco.bce.ui.SimpleLandingScreen;
import com.cisco.bce.ui.SimpleLandingScreenLogin;

class OpenAttachmentClickListener implements View.OnClickListener {
    final ReadMessageFragment owner;
    final Attachment attachment;

    OpenAttachmentClickListener(ReadMessageFragment owner, Attachment attachment) {
        this.owner = owner;
        this.attachment = attachment;
    }

    @Override
    public void onClick(View v) {
        if (owner.getActivity() instanceof SimpleLandingScreenLogin) {
            ((SimpleLandingScreenLogin) owner.getActivity()).saveAttachment(attachment);
        } else {
            ((SimpleLandingScreen) owner.getActivity()).saveAttachment(attachment);
        }
    }
}

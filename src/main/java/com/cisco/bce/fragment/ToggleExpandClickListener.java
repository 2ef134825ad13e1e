/*
 * Handles clicks on the To, Cc and Bcc collapse buttons by flipping the recipient header between
 * its collapsed and expanded forms.
 */
package com.cisco.bce.fragment;

import android.view.View;

/*package*/ class ToggleExpandClickListener implements View.OnClickListener {
    final ReadMessageFragment owner;

    ToggleExpandClickListener(ReadMessageFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        owner.toggleExpanded();
    }
}

/*
 * Sets up the compose screen for a reply. onViewCreated reads the envelope cover and content from
 * the fragment arguments and fills the account choices. It sets the subject with an "RE: " prefix
 * and puts the original body, as plain text, below a separator. It then locks all address fields.
 * The To field is filled later by a ReplyToUpdater posted to that field, so it runs on the UI
 * thread after this method returns. The add-Cc/Bcc menu item is hidden and isCcBccAllowed returns
 * false, yet onShowCcBcc and onHideCcBcc still toggle the Cc row and the item title.
 */
package com.cisco.bce.fragment.action;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.cisco.bce.R;
import com.cisco.bce.fragment.ComposeFragment;
import com.cisco.bce.fragment.view.ComposeViewHolder;
import com.cisco.bce.model.AndroidEnvelopeContent;
import com.cisco.bce.model.AndroidEnvelopeCover;
import com.cisco.bce.model.SingleRecipient;
import com.cisco.bce.g.CommonMethods;

import java.util.List;

public class ReplyActionHandler implements MenuHandler {
    @Override
    public void onViewCreated(ComposeFragment fragment, Bundle arguments) {
        ComposeViewHolder composeViews = fragment.getViews();

        // Both parcelables are stored under their class names. If either key is missing,
        // getParcelable returns null and the calls made on it below throw.
        AndroidEnvelopeCover cover = arguments.getParcelable(AndroidEnvelopeCover.class.getName());
        AndroidEnvelopeContent content = arguments.getParcelable(AndroidEnvelopeContent.class.getName());

        composeViews.getEncryptionSpinner().setEnabled(false);
        // Each element of this list is cast to SingleRecipient, and its string form becomes one
        // account choice, in list order.
        List recipients = cover.getAttachments();
        String[] names = new String[recipients.size()];
        for (int i = 0; i < recipients.size(); i++) {
            names[i] = ((SingleRecipient) recipients.get(i)).toString();
        }
        fragment.setAccountChoices(names);
        // Posting defers the To update until the field's message queue runs it.
        composeViews.getToField().post(new ReplyToUpdater(this, composeViews, cover));

        composeViews.getSubjectField().setText("RE: " + cover.getSubject());
        // The HTML body becomes plain text, placed under a "---" line after an empty first line so
        // the reply can be typed above it.
        String body = CommonMethods.htmlToText(content.getBody().getText());
        composeViews.getMessageField().setText("\n---\n" + body);

        // A reply's addresses are fixed: the fields are disabled and the add buttons stop taking
        // clicks.
        composeViews.getToField().setEnabled(false);
        composeViews.getCcField().setEnabled(false);
        composeViews.getBccField().setEnabled(false);
        composeViews.getAddToButton().setClickable(false);
        composeViews.getAddCcButton().setClickable(false);
        composeViews.getAddBccButton().setClickable(false);
    }

    @Override
    public void onCreateOptionsMenu(ComposeFragment fragment, Menu menu) {
        // Only the first item with the add-Cc/Bcc id is hidden, because the loop stops at the
        // first match.
        for (int i = 0; i < menu.size(); i++) {
            if (menu.getItem(i).getItemId() == R.id.landing_add_cc_bcc) {
                menu.getItem(i).setVisible(false);
                break;
            }
        }
    }

    @Override
    public void onShowCcBcc(ComposeFragment fragment, MenuItem item) {
        ComposeViewHolder composeViews = fragment.getViews();

        fragment.setCarbonCopyShown(true);
        item.setTitle(fragment.getString(R.string.label_remove_cc_bcc));
        composeViews.getCcWrapper().setVisibility(View.VISIBLE);
    }

    @Override
    public boolean isCcBccAllowed() {
        return false;
    }

    @Override
    public void onHideCcBcc(ComposeFragment fragment, MenuItem item) {
        ComposeViewHolder composeViews = fragment.getViews();
        fragment.setCarbonCopyShown(false);
        item.setTitle(fragment.getString(R.string.label_add_cc_bcc));
        // Hiding the row also discards any Cc text that was entered.
        composeViews.getCcField().setText("");
        composeViews.getCcWrapper().setVisibility(View.GONE);
    }
}

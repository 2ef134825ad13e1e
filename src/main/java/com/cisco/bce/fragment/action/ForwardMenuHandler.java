/*
 * Prefills the compose screen to forward a message, using the cover and content taken from the
 * extras. They supply the account choices, a "FW: " subject, the old body as plain text and the
 * attachments. Encryption selection is disabled. Toggling Cc/Bcc only changes row visibility, and
 * hiding also clears both fields. isCcBccAllowed reports false.
 */
package com.cisco.bce.fragment.action;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.cisco.bce.R;
import com.cisco.bce.g.CommonMethods;
import com.cisco.bce.fragment.ComposeFragment;
import com.cisco.bce.fragment.view.ComposeViewHolder;
import com.cisco.bce.model.AndroidEnvelopeContent;
import com.cisco.bce.model.AndroidEnvelopeCover;
import com.cisco.bce.model.Attachment;
import com.cisco.bce.model.SingleRecipient;

import java.util.List;

public class ForwardMenuHandler implements MenuHandler {

	@Override
	public void onViewCreated(ComposeFragment cf, Bundle extras) {
		ComposeViewHolder mv = cf.getViews();
		
		//Get cover and content from the extras in order to prepopulate the fields
		AndroidEnvelopeCover cover = (AndroidEnvelopeCover)extras.getParcelable(AndroidEnvelopeCover.class.getName());
		AndroidEnvelopeContent content = (AndroidEnvelopeContent)extras.getParcelable(AndroidEnvelopeContent.class.getName());
		
		//Disable encryption UI element
		mv.getEncryptionSpinner().setEnabled(false);
		
		// Each entry of the cover's getAttachments list, typed as SingleRecipient, becomes its
		// toString text in the account choices. An empty list gives an empty array.
		List<SingleRecipient> senderList = cover.getAttachments();
		String[] allUsersArray = new String[senderList.size()];
        for(int i = 0; i<senderList.size(); i++) {
            allUsersArray[i] = senderList.get(i).toString();
        }
		cf.setAccountChoices(allUsersArray);
		
		mv.getSubjectField().setText("FW: " + cover.getSubject());
		// The quoted body is converted from HTML to plain text. It goes under a "---" line that
		// follows a leading newline, so the first line is left empty for new text.
		String body = CommonMethods.htmlToText(content.getBody().getText());
		mv.getMessageField().setText("\n---\n" + body);
		// Each attachment goes through addAttachmentIfAllowed, so the fragment decides which ones
		// are kept.
		for(Attachment attachment : content.getAttachments()){
			cf.addAttachmentIfAllowed(attachment);
		}
		// Nothing is prefilled into Cc or Bcc here. The rows are reopened only when the fragment's
		// flag is already set.
		if (cf.isCarbonCopyShown()) {
			cf.getActivity().invalidateOptionsMenu();
			mv.getCcWrapper().setVisibility(View.VISIBLE);
			mv.getBccWrapper().setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onCreateOptionsMenu(ComposeFragment cf, Menu menu) {
	}

	@Override
	public void onShowCcBcc(ComposeFragment cf, MenuItem button) {
		ComposeViewHolder mv = cf.getViews();
    	cf.setCarbonCopyShown(true);
		button.setTitle(cf.getString(R.string.label_remove_cc_bcc));
		mv.getCcWrapper().setVisibility(View.VISIBLE);
		mv.getBccWrapper().setVisibility(View.VISIBLE);
	}

	@Override
	public boolean isCcBccAllowed() {
		return false;
	}

	@Override
	public void onHideCcBcc(ComposeFragment cf, MenuItem button) {
		ComposeViewHolder mv = cf.getViews();
    	cf.setCarbonCopyShown(false);
		button.setTitle(cf.getString(R.string.label_add_cc_bcc));
		mv.getCcField().setText("");
		mv.getBccField().setText("");
		mv.getCcWrapper().setVisibility(View.GONE);
		mv.getBccWrapper().setVisibility(View.GONE);
	}

}

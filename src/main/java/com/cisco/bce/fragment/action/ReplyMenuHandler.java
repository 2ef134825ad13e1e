/*
 * Prefills a reply from the Auth, cover and content in the extras. The To field gets the original
 * sender and the other To recipients. The Cc field gets the Cc recipients without the signed-in
 * user and the sender. Subject and quoted body are filled. All recipient fields and add buttons
 * are then locked. Only the Cc row is ever toggled here, and the add Cc/Bcc menu item is hidden.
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
import com.cisco.bce.model.Auth;
import com.cisco.bce.model.SingleRecipient;

import java.util.List;

public class ReplyMenuHandler implements MenuHandler {
	
	/**
	 * Set in onViewCreated and handed to the posted ReplyRecipientUpdater and
	 * RecipientDropDownUpdater runnables, which read it later on the UI thread.
	 */
	AndroidEnvelopeCover cover;
	
	@Override
	public void onCreateOptionsMenu(ComposeFragment cf, Menu menu) {
		for(int i = 0; i < menu.size(); i++)
        {
			// Hides the add Cc/Bcc item, and the loop stops at the first item with that id.
			if(menu.getItem(i).getItemId() == R.id.landing_add_cc_bcc)
	        {
				menu.getItem(i).setVisible(false);
	        	break;
	        }
        }
	}

	@Override
	public void onViewCreated(ComposeFragment cf, Bundle extras) {
		ComposeViewHolder mv = cf.getViews();
		// The signed-in username from Auth is excluded from the reply's recipients below.
		Auth auth = extras.getParcelable(Auth.class.getName());
		cover = (AndroidEnvelopeCover)extras.getParcelable(AndroidEnvelopeCover.class.getName());
		AndroidEnvelopeContent content = (AndroidEnvelopeContent)extras.getParcelable(AndroidEnvelopeContent.class.getName());
		
		//Disable encryption UI element
		mv.getEncryptionSpinner().setEnabled(false);
		
		// Each entry of the cover's getAttachments list becomes its toString text in the account
		// choices. An empty list gives an empty array.
		List<SingleRecipient> senderList = cover.getAttachments();
		String[] allUsersArray = new String[senderList.size()];
        for(int i = 0; i<senderList.size(); i++) {
            allUsersArray[i] = senderList.get(i).toString();
        }
		cf.setAccountChoices(allUsersArray);
		
		mv.getToField().post(new ReplyRecipientUpdater(this, mv, cf, auth));
		
		// Cc recipients minus the signed-in username and the original sender. A non-empty result
		// opens the Cc row and rebuilds the menu, while Bcc is never shown by this handler.
		List<SingleRecipient> ccList = cf.excludeRecipients(cover.getCcRecipients(), new String[]{auth.getUsername(),cover.getSender()});
		mv.getCcField().post(new RecipientTextUpdater(this, mv, ccList));
		if (!ccList.isEmpty()) {
			cf.setCarbonCopyShown(true);
			cf.getActivity().invalidateOptionsMenu();
			mv.getCcWrapper().setVisibility(View.VISIBLE);
		}
		
		mv.getSubjectField().setText("RE: " + cover.getSubject());
		String body = CommonMethods.htmlToText(content.getBody().getText());
		mv.getMessageField().setText("\n---\n" + body);
		
		// Fields and add buttons are locked after the posts are queued, so the reply keeps the
		// recipients computed here.
		mv.getToField().setEnabled(false);
		mv.getCcField().setEnabled(false);
		mv.getBccField().setEnabled(false);
		mv.getAddToButton().setClickable(false);
		mv.getAddCcButton().setClickable(false);
		mv.getAddBccButton().setClickable(false);

	}

	@Override
	public void onShowCcBcc(ComposeFragment cf, MenuItem button) {
		ComposeViewHolder mv = cf.getViews();
    	cf.setCarbonCopyShown(true);
		button.setTitle(cf.getString(R.string.label_remove_cc_bcc));
		// Showing Cc posts a RecipientDropDownUpdater with this handler, and Bcc is left hidden.
		mv.getCcField().post(new RecipientDropDownUpdater(this, mv));
		mv.getCcWrapper().setVisibility(View.VISIBLE);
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
		mv.getCcWrapper().setVisibility(View.GONE);
	}

}

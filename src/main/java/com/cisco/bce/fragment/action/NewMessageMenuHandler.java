/*
 * Handles a blank new message. No extras are read, no fields are prefilled, and the Cc/Bcc rows
 * can be freely shown and hidden.
 */
package com.cisco.bce.fragment.action;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.cisco.bce.R;
import com.cisco.bce.fragment.ComposeFragment;
import com.cisco.bce.fragment.view.ComposeViewHolder;

public class NewMessageMenuHandler implements MenuHandler {

	@Override
	public void onViewCreated(ComposeFragment cf, Bundle extras) {
		ComposeViewHolder mv = cf.getViews();
		// The only setup is to reopen both rows when the fragment's flag is already set, with the
		// options menu rebuilt to match.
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
		// The menu item's title flips to the remove label so that the next tap hides the rows
		// again.
		button.setTitle(cf.getString(R.string.label_remove_cc_bcc));
		mv.getCcWrapper().setVisibility(View.VISIBLE);
		mv.getBccWrapper().setVisibility(View.VISIBLE);
	}

	@Override
	public boolean isCcBccAllowed() {
		return true;
	}

	@Override
	public void onHideCcBcc(ComposeFragment cf, MenuItem button) {
		ComposeViewHolder mv = cf.getViews();
    	// Hiding clears both fields' text, so recipients typed there are dropped and not merely
    	// hidden.
    	cf.setCarbonCopyShown(false);
		button.setTitle(cf.getString(R.string.label_add_cc_bcc));
		mv.getCcField().setText("");
		mv.getBccField().setText("");
		mv.getCcWrapper().setVisibility(View.GONE);
		mv.getBccWrapper().setVisibility(View.GONE);
	}

}

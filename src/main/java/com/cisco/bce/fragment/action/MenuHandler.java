/*
 * Strategy a ComposeFragment calls for one compose mode to fill its views, adjust the options menu
 * and show or hide the Cc/Bcc rows.
 */
package com.cisco.bce.fragment.action;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.cisco.bce.fragment.ComposeFragment;

public interface MenuHandler {
	
	public void onViewCreated(ComposeFragment cf, Bundle extras);
	
	public void onCreateOptionsMenu(ComposeFragment cf, Menu menu);
	
	public void onShowCcBcc(ComposeFragment cf, MenuItem button);
	
	public boolean isCcBccAllowed();
	
	public void onHideCcBcc(ComposeFragment cf, MenuItem button);

}

package com.cisco.bce.ui;

import android.app.Activity;
import android.os.Bundle;

import com.cisco.bce.emailclient.util.MailAccountUtils;
import com.cisco.bce.preference.AdvancedAccountSettingsFragment;

/**
 * Folder mapping of the account named by the "accountId" extra. With START_IMAP_FOLDER_SYNC set,
 * the account's folders are synced again when the screen closes.
 */
public class AdvancedSettingsScreen extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState == null) {
			getFragmentManager().beginTransaction()
					.replace(android.R.id.content, AdvancedAccountSettingsFragment.newInstance())
					.commit();
		}
	}

	@Override
	public void finish() {
		Bundle extras = getIntent().getExtras();
		if (extras != null && extras.getBoolean("START_IMAP_FOLDER_SYNC")) {
			MailAccountUtils.startImapFolderService(this, extras);
		}
		super.finish();
	}
}

/*
 * Hosts the advanced account settings fragment and routes its alert results. Registered tasks
 * close the screen for the no-connection OK and the account-settings CANCEL. OK on the
 * account-settings alert opens that account's settings and then closes the screen. Every exit
 * passes through finish, which starts the folder service when the intent asks for it.
 */
package com.cisco.bce.ui;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import com.cisco.bce.R;
import com.cisco.bce.applicationController.BaseBCEActivity;
import com.cisco.bce.applicationController.task.BaseTask;
import com.cisco.bce.db.DatabaseManager;
import com.cisco.bce.emailclient.util.MailAccountUtils;
import com.cisco.bce.fragment.ScreenId;
import com.cisco.bce.host.FragmentResultCallback;
import com.cisco.bce.preference.AdvancedAccountSettingsFragment;
import com.cisco.bce.utils.FragmentAction;

/**
 * Folder mapping of the account named by the "accountId" extra. With START_IMAP_FOLDER_SYNC set,
 * the account's folders are synced again when the screen closes.
 */
public class AdvancedSettingsScreen extends BaseBCEActivity implements FragmentResultCallback {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_content);
		if (getFragmentManager().findFragmentById(R.id.content) == null) {
			getFragmentManager().beginTransaction()
					.add(R.id.content, AdvancedAccountSettingsFragment.newInstance()).commit();
		}
		// The tasks are registered on every creation, so after recreation they refer to the
		// current instance; onFragmentResult looks them up by screen and action.
		getTaskRegistry().putTask(ScreenId.ALERT_NO_CONNECTION, FragmentAction.OK, new DismissScreenTask(this));
		getTaskRegistry().putTask(ScreenId.ALERT_EMAIL_ACCOUNT_SETTINGS, FragmentAction.CANCEL, new DismissScreenTask(this));
		getActionBar().setHomeButtonEnabled(true);
		getActionBar().setDisplayHomeAsUpEnabled(true);
	}

	@Override
	public void finish() {
		// The sync is started from finish, so it runs only when the screen is closed through
		// finish, including the close in onFragmentResult; null extras or a false flag skip it.
		Bundle extras = getIntent().getExtras();
		if (extras != null && extras.getBoolean("START_IMAP_FOLDER_SYNC")) {
			MailAccountUtils.startImapFolderService(this, extras);
		}
		super.finish();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			onBackPressed();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * OK on the password prompt opens the account's server settings; the other alerts close this
	 * screen through their registered task.
	 */
	@Override
	public void onFragmentResult(Fragment fragment, String screenId, Bundle result) {
		// valueOf throws IllegalArgumentException for a tag that is not the name of a ScreenId.
		ScreenId id = ScreenId.valueOf(screenId);
		FragmentAction action = FragmentAction.fromBundle(result);
		if (id == ScreenId.ALERT_EMAIL_ACCOUNT_SETTINGS && action == FragmentAction.OK) {
			startActivity(MailAccountUtils.createAccountSettingsIntent(this, DatabaseManager
					.getDatabase().getAccountDao().findById(getIntent().getLongExtra("accountId", 0))));
			finish();
			// Returning here keeps the registry from being asked after the screen has already
			// finished.
			return;
		}
		BaseTask task = getTaskRegistry().getTask(id, action);
		// A result with no registered task, such as CANCEL on the no-connection alert, is ignored.
		if (task != null) {
			task.setArguments(result).run();
		}
	}

	@Override
	public void recreateView() {
	}
}

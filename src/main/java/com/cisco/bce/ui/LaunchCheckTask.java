/*
 * Decides off the main thread whether startup can go straight to the landing screen, then acts on
 * the result on the main thread. doInBackground works only while migration is not over: it
 * initialises the app component, installs the config and reports whether any account row exists.
 * onPostExecute then either records the call-home flag and opens the landing screen, or uses that
 * same flag to choose between a blocked-user message and a landing fragment refresh.
 */
package com.cisco.bce.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;

import com.cisco.bce.R;
import com.cisco.bce.applicationController.ApplicationContext;
import com.cisco.bce.applicationController.ConfigInstaller;
import com.cisco.bce.db.DatabaseManager;
import com.cisco.bce.dbObject.Account;
import com.cisco.bce.dbObject.Folder;
import com.cisco.bce.service.ExtrasBundle;
import com.cisco.bce.service.SimpleMigrateService;

class LaunchCheckTask extends AsyncTask<Void, Void, Boolean> {
	private SimpleLaunchScreen activity;
	private Account account;

	public LaunchCheckTask(SimpleLaunchScreen activity, Account account) {
		this.activity = activity;
		this.account = account;
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		// Stays false when migration is already over, so onPostExecute takes the no-account
		// branch.
		Boolean b = false;
		if (!SimpleMigrateService.isMigrationOver()) {
			ApplicationContext.getAppComponent().init(
					ApplicationContext.getInstance());
			ConfigInstaller.installConfig(activity);
			Cursor accountsCursor = null;
			try {
				// Only whether a first row exists matters. The finally block closes the cursor
				// even if the query or the move throws.
				accountsCursor = DatabaseManager.getDatabase().getAccountDao().queryAll();
				if (accountsCursor.moveToFirst()) {
					b = true;
				}
			} finally {
				if (accountsCursor != null) {
					accountsCursor.close();
					accountsCursor = null;
				}
			}
		}
		return b;
	}

	@Override
	protected void onPostExecute(Boolean b) {
		if (b) {
			SharedPreferences preferences_default = activity.getSharedPreferences(
					ApplicationContext.class.getName(),
					Context.MODE_PRIVATE);
			SharedPreferences.Editor edit_1 = preferences_default.edit();
			// Set whenever an account is found. For example, if an earlier launch found an
			// account, a later launch that finds none reads true and shows msg_blocked_user
			// instead of refreshing.
			edit_1.putBoolean(
					activity.getString(R.string.prefkey_call_home_requested),
					true);
			edit_1.commit();
			// update and proceed
			Intent laIntent = new Intent(activity.getApplicationContext(),
					SimpleLandingScreen.class);
			Bundle args = new Bundle();
			ExtrasBundle eb = new ExtrasBundle(args);
			// With no account the landing screen gets an empty extras bundle. Otherwise it gets
			// the account id, the inbox folder code, and the account itself under Account's class
			// name.
			if (account != null) {
				eb.setAccountId(account.getId());
				eb.setFolderId(Folder.INBOX.getCode());
				args.putParcelable(Account.class.getName(), account);
			}
			laIntent.putExtras(args);
			// Clears the selected recipient in the same preferences file before leaving.
			preferences_default.edit().remove("selectedRecipient").commit();
			activity.startActivity(laIntent);
			activity.finish();
			// Called right after finish; 0 for both resource ids means the switch happens with no
			// animation.
			activity.overridePendingTransition(0, 0);
		} else {
			SharedPreferences preferences = activity.getSharedPreferences(
					ApplicationContext.class.getName(),
					Context.MODE_PRIVATE);
			boolean rhc = preferences.getBoolean(
					activity.getString(R.string.prefkey_call_home_requested),
					false);
			if (rhc) {
				activity.showLandingMessage(activity
						.getString(R.string.msg_blocked_user));
			} else {

				activity.refreshLandingFragment();				
			}
		}
		super.onPostExecute(b);
	}
}

/*
 * Declares the activity operations a host must offer, so code can drive an activity only through
 * this interface. These cover building and launching intents, starting activities and services,
 * showing toasts, finding and deleting database files, setting transitions and finishing.
 */
package com.cisco.bce.ui;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import java.io.File;

public interface ActivityHost {
	public Context getContext();

	public Intent newIntent();

	public Intent createIntent(Class<?> intentClass);

	public void launchIntent(Intent intent);

	public void startActivity(Intent loginIntent);

	public ComponentName startService(Intent serviceIntent);
	
	public void showToast(String toastText, int toastLength);
	
	public File getDatabasePath(String databaseFilename);

	public boolean deleteDatabase(String databaseFilename);
	
	void overridePendingTransition(int enterResId, int exitResId);
	
	void finish();
	
	boolean isFinishing();
}

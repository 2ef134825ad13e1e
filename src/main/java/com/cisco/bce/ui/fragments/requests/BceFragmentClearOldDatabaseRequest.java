/*
 * Request that resets local storage and restarts the app. It deletes every file in the app's
 * shared_prefs directory except the ApplicationContext preferences file, deletes a named SQLite
 * database, and sets hasAccounts to false in the kept preferences. It then launches
 * SimpleLaunchScreen and finishes the host.
 */
package com.cisco.bce.ui.fragments.requests;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Parcel;
import android.os.Parcelable;

import com.cisco.bce.applicationController.ApplicationContext;
import com.cisco.bce.host.PreferencesProvider;
import com.cisco.bce.resources.StringResources;
import com.cisco.bce.ui.ActivityHost;
import com.cisco.bce.ui.SimpleLaunchScreen;

import java.io.File;

public class BceFragmentClearOldDatabaseRequest extends BaseFragmentRequest {
	public static final Parcelable.Creator CREATOR = new ClearDatabaseRequestCreator();
		
	public BceFragmentClearOldDatabaseRequest() {
		super();
	}
	
	public BceFragmentClearOldDatabaseRequest(Parcel in) {
		super(in);
	}
	
	private void deleteOtherPrefsFiles(ActivityHost host) {
		// The shared_prefs directory sits beside the files directory, so its path is built from
		// the parent of the files directory.
		String path = host.getContext().getApplicationContext().getFilesDir().getParent() + "/shared_prefs/";
		
		File dir = new File(path);
		File[] prefs = dir.listFiles();
		
		// listFiles returns null when the directory is missing or unreadable, and then no
		// preference file is deleted.
		if (prefs == null) {
			return;
		}
		
		String permissionsFile = com.cisco.bce.applicationController.ApplicationContext.class.getName() + ".xml";

		// Delete every preference file except the one of ApplicationContext
		for (File f : prefs) {
			// The kept file is matched by name ignoring case, and subdirectories are left alone.
			if (f.isFile() && !f.getName().equalsIgnoreCase(permissionsFile)) {
				if (f.exists()) {
					f.delete();
				}
			}
		}
	}
	
	@Override
	public void invoke(ActivityHost host, PreferencesProvider prefs, StringResources strings) {
		deleteOtherPrefsFiles(host);
		
		host.deleteDatabase("ciscobce2_0_0.sqlite");

		SharedPreferences appPrefs = host.getContext().getSharedPreferences(com.cisco.bce.applicationController.ApplicationContext.class.getName(), Context.MODE_PRIVATE);
		// commit writes synchronously, so the flag is stored before the launch screen starts.
		appPrefs.edit().putBoolean("hasAccounts", false).commit();
		
		Intent i = host.createIntent(SimpleLaunchScreen.class);
		host.launchIntent(i);
		
		host.finish();
	}
}

/*
 * Request whose invoke starts SimpleMigrateService with an intent created by the host. It adds no
 * parcel fields of its own, so its parcel holds only the base class's invokable prefix.
 */
package com.cisco.bce.ui.fragments.requests;

import android.os.Parcel;
import android.os.Parcelable;

import com.cisco.bce.host.PreferencesProvider;
import com.cisco.bce.resources.StringResources;
import com.cisco.bce.service.SimpleMigrateService;
import com.cisco.bce.ui.ActivityHost;

public class BceFragmentMigrateRequest extends BaseFragmentRequest {
	public static final Parcelable.Creator CREATOR = new MigrateRequestCreator();
		
	public BceFragmentMigrateRequest() {
		super();
	}
	
	public BceFragmentMigrateRequest(Parcel in) {
		super(in);
	}
	
	@Override
	public void invoke(ActivityHost host, PreferencesProvider prefs, StringResources strings) {
		host.startService(host.createIntent(SimpleMigrateService.class));
	}
}

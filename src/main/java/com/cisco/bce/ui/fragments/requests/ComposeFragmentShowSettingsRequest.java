/*
 * Request that asks a LandscapeCompose host to show the message settings and does nothing on other
 * hosts. It has no fields of its own, so writeToParcel adds nothing after the base class's
 * invokable prefix.
 */
package com.cisco.bce.ui.fragments.requests;

import android.os.Parcel;
import android.os.Parcelable;

import com.cisco.bce.host.PreferencesProvider;
import com.cisco.bce.resources.StringResources;
import com.cisco.bce.ui.ActivityHost;
import com.cisco.bce.ui.LandscapeCompose;

public class ComposeFragmentShowSettingsRequest extends BaseFragmentRequest {
	public static final Parcelable.Creator CREATOR = new ComposeShowSettingsRequestCreator();
	
	public ComposeFragmentShowSettingsRequest() {
		super();
	}
	
	public ComposeFragmentShowSettingsRequest(Parcel in) {
		super(in);
	}
	
	@Override
	public void invoke(ActivityHost host, PreferencesProvider prefs, StringResources strings) {
		// The instanceof test also turns a null host into a no-op.
		if (host instanceof LandscapeCompose) {
			LandscapeCompose screen = (LandscapeCompose)host;
			
			screen.showMessageSettings();
		}
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
	}
}

/*
 * Parcelable request that, on a LandscapeCompose host, opens the account settings for the stored
 * account with the stored extras and ignores any other host. The account and the extras follow the
 * base class's invokable prefix in the parcel.
 */
package com.cisco.bce.ui.fragments.requests;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.cisco.bce.dbObject.Account;
import com.cisco.bce.host.PreferencesProvider;
import com.cisco.bce.resources.StringResources;
import com.cisco.bce.ui.ActivityHost;
import com.cisco.bce.ui.LandscapeCompose;

public class ComposeFragmentChangeAccountRequest extends BaseFragmentRequest {
	public static final Parcelable.Creator CREATOR = new ComposeChangeAccountRequestCreator();
	
	private Account account;
	private Bundle extras;
	
	public ComposeFragmentChangeAccountRequest() {
		super();
	}
	
	public ComposeFragmentChangeAccountRequest(Parcel in) {
		super(in);
		// The read order must match writeToParcel: the account comes first, then the extras
		// bundle.
		account = (Account)in.readParcelable(Account.class.getClassLoader());
		extras = in.readBundle();
	}
	
	public void setExtras(Bundle extras) {
		this.extras = extras;
	}
	
	public void setAccount(Account account) {
		this.account = account;
	}
	
	@Override
	public void invoke(ActivityHost host, PreferencesProvider prefs, StringResources strings) {
		if (host instanceof LandscapeCompose) {
			LandscapeCompose screen = (LandscapeCompose)host;
			screen.showAccountSettings(account, extras);
		}
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeParcelable(account, 0);
		dest.writeBundle(extras);
	}
}

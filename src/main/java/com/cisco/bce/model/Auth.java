/*
 * Holds a username, a password and a remember-me choice, and passes them through parcels or
 * through a bundle keyed by the class's full name.
 */
package com.cisco.bce.model;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class Auth implements Parcelable, Serializable {
	private String username;
	private String password;
	private boolean rememberMe;
	public static final Parcelable.Creator CREATOR = new AuthCreator();

	public Auth() {

	}

	public Auth(Parcel in) {
		username = in.readString();
		password = in.readString();
		// The remember-me choice travels as an int; 1 reads as true and any other value as false.
		rememberMe = (in.readInt()) == 1 ? true : false;
	}

	/**
	 * Returns the Auth stored under the fully qualified class name, or a new Auth with null
	 * credentials and rememberMe false when no entry is present.
	 */
	public static Auth fromBundle(Bundle bundle) {
		Auth tempAuth = (Auth) bundle
				.getParcelable(Auth.class.getName());
		if (tempAuth == null) {
			tempAuth = new Auth();
		}
		return tempAuth;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public void setRememberMe(boolean rememberMe) {
		this.rememberMe = rememberMe;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public boolean isRememberMe() {
		return rememberMe;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Writes in the order the Parcel constructor reads: username, password, then rememberMe as
		// 1 or 0.
		dest.writeString(username);
		dest.writeString(password);
		dest.writeInt(rememberMe ? 1 : 0);
	}
}

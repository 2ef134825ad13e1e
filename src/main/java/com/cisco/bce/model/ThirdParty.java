/*
 * A name and a notice url that can travel in a Parcel; both are written as strings and read back
 * in the same order.
 */
package com.cisco.bce.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One third-party component: the name shown in the list and the url of its notice text.
 */
public class ThirdParty implements Parcelable {

	private String name;
	private String url;

	public ThirdParty(String name, String url) {
		this.name = name;
		this.url = url;
	}

	/**
	 * Name and url are read in the same order they are written.
	 */
	public ThirdParty(Parcel in) {
		name = in.readString();
		url = in.readString();
	}

	public String getName() {
		return name;
	}

	public String getUrl() {
		return url;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(name);
		dest.writeString(url);
	}

	/**
	 * ThirdPartyCreator builds each entry through the Parcel constructor, so that constructor and
	 * writeToParcel must keep the same field order.
	 */
	public static final Parcelable.Creator CREATOR = new ThirdPartyCreator();
}

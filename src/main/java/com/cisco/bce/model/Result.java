/*
 * Holds a message string and an extras bundle, parcelled as the message followed by the bundle.
 * Its CREATOR is an InstallationInfoCreator, which rebuilds Result objects through the Parcel
 * constructor.
 */
package com.cisco.bce.model;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

public class Result implements Parcelable {

	private String message;

	private Bundle extras;

	public Result() {

	}

	public Result(Parcel in) {
		message = in.readString();
		extras = in.readBundle();
	}

	public Result(String message) {
		this.message = message;
	}

	public static final Parcelable.Creator CREATOR = new InstallationInfoCreator();

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(message);
		dest.writeBundle(extras);
	}

}

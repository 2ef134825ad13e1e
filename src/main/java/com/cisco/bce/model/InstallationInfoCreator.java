package com.cisco.bce.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Rebuilds Result through its parcel constructor, and sizes arrays.
 */
final class InstallationInfoCreator implements Parcelable.Creator {
	public Result createFromParcel(Parcel in) {
		return new Result(in);
	}

	public Result[] newArray(int size) {
		return new Result[size];
	}
}

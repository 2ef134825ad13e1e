package com.cisco.bce.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Rebuilds InstallationInfo through its parcel constructor, and sizes arrays.
 */
final class InstallationInfoCreator implements Parcelable.Creator {
	public InstallationInfo createFromParcel(Parcel in) {
		return new InstallationInfo(in);
	}

	public InstallationInfo[] newArray(int size) {
		return new InstallationInfo[size];
	}
}

/*
 * Parcel creator that rebuilds a ThirdParty with its Parcel constructor; newArray returns an array
 * of nulls.
 */
package com.cisco.bce.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Builds ThirdParty objects from parcels, and sizes typed arrays.
 */
final class ThirdPartyCreator implements Parcelable.Creator {
	public ThirdParty createFromParcel(Parcel in) {
		return new ThirdParty(in);
	}

	public ThirdParty[] newArray(int size) {
		return new ThirdParty[size];
	}
}

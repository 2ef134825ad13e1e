/*
 * Parcel creator that rebuilds a Request with its Parcel constructor; newArray returns an array of
 * nulls.
 */
package com.cisco.bce.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Builds Request objects from parcels, and sizes typed arrays.
 */
final class RequestCreator implements Parcelable.Creator {
	public Request createFromParcel(Parcel in) {
		return new Request(in);
	}

	public Request[] newArray(int size) {
		return new Request[size];
	}
}

/*
 * Parcel creator that rebuilds a SecureMailBody with its Parcel constructor; newArray returns an
 * array of nulls.
 */
package com.cisco.bce.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Builds SecureMailBody objects from parcels, and sizes typed arrays.
 */
final class SecureMailBodyCreator implements Parcelable.Creator {
	public SecureMailBody createFromParcel(Parcel in) {
		return new SecureMailBody(in);
	}

	public SecureMailBody[] newArray(int size) {
		return new SecureMailBody[size];
	}
}

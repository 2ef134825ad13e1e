/*
 * Rebuilds Auth through its Parcel constructor and allocates Auth arrays of the given size.
 */
package com.cisco.bce.model;

import android.os.Parcel;
import android.os.Parcelable;

final class AuthCreator implements Parcelable.Creator {
	public Auth createFromParcel(Parcel in) {
		return new Auth(in);
	}

	public Auth[] newArray(int size) {
		return new Auth[size];
	}
}

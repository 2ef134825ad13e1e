/*
 * Rebuilds AndroidEnvelopeCover through its Parcel constructor and allocates typed arrays of the
 * requested size.
 */
package com.cisco.bce.model;

import android.os.Parcel;
import android.os.Parcelable;

final class AndroidEnvelopeCoverCreator implements Parcelable.Creator {
	public AndroidEnvelopeCover createFromParcel(Parcel in) {
		return new AndroidEnvelopeCover(in);
	}

	public AndroidEnvelopeCover[] newArray(int size) {
		return new AndroidEnvelopeCover[size];
	}
}

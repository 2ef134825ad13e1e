/*
 * Parcel creator that rebuilds a SingleRecipient with its Parcel constructor; newArray returns an
 * array of nulls.
 */
package com.cisco.bce.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Builds SingleRecipient objects from parcels, and sizes typed arrays.
 */
final class SingleRecipientCreator implements Parcelable.Creator {
	public SingleRecipient createFromParcel(Parcel in) {
		return new SingleRecipient(in);
	}

	public SingleRecipient[] newArray(int size) {
		return new SingleRecipient[size];
	}
}

/*
 * Parcel creator that rebuilds a MessageOps with its Parcel constructor; newArray returns an array
 * of nulls.
 */
package com.cisco.bce.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Builds MessageOps objects from parcels, and sizes typed arrays.
 */
final class MessageOpsCreator implements Parcelable.Creator {
	public MessageOps createFromParcel(Parcel in) {
		return new MessageOps(in);
	}

	public MessageOps[] newArray(int size) {
		return new MessageOps[size];
	}
}

/*
 * Parcel creator that rebuilds a Result with its Parcel constructor; newArray returns an array of
 * nulls.
 */
package com.cisco.bce.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Builds Result objects from parcels, and sizes typed arrays.
 */
final class ResultCreator implements Parcelable.Creator {
	public Result createFromParcel(Parcel in) {
		return new Result(in);
	}

	public Result[] newArray(int size) {
		return new Result[size];
	}
}

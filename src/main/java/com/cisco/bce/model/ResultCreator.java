package com.cisco.bce.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Rebuilds results through their parcel constructor, and sizes arrays.
 */
final class ResultCreator implements Parcelable.Creator {
	public Result createFromParcel(Parcel in) {
		return new Result(in);
	}

	public Result[] newArray(int size) {
		return new Result[size];
	}
}

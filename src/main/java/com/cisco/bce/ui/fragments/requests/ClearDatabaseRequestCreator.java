package com.cisco.bce.ui.fragments.requests;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable creator for BceFragmentClearOldDatabaseRequest: createFromParcel and newArray
 * delegate to typed helpers that call the Parcel constructor or allocate a null-filled array of
 * the given size.
 */
final class ClearDatabaseRequestCreator implements Parcelable.Creator {
	public BceFragmentClearOldDatabaseRequest readRequest(Parcel in) {
		return new BceFragmentClearOldDatabaseRequest(in);
	}

	public BceFragmentClearOldDatabaseRequest[] newRequestArray(int size) {
		return new BceFragmentClearOldDatabaseRequest[size];
	}

	@Override
	public Object createFromParcel(Parcel source) {
		return readRequest(source);
	}

	@Override
	public Object[] newArray(int size) {
		return newRequestArray(size);
	}
}

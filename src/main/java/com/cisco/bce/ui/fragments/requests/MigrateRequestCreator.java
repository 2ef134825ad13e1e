/*
 * Parcelable creator for BceFragmentMigrateRequest: createFromParcel and newArray delegate to
 * typed helpers that call the Parcel constructor or allocate a null-filled array.
 */
package com.cisco.bce.ui.fragments.requests;

import android.os.Parcel;
import android.os.Parcelable;

final class MigrateRequestCreator implements Parcelable.Creator {
	public BceFragmentMigrateRequest readRequest(Parcel in) {
		return new BceFragmentMigrateRequest(in);
	}

	public BceFragmentMigrateRequest[] newRequestArray(int size) {
		return new BceFragmentMigrateRequest[size];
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

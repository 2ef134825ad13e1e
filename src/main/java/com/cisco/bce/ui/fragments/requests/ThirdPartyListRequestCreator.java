/*
 * Parcelable creator for BceFragmentThirdPartyListRequest: createFromParcel and newArray delegate
 * to typed helpers that call the Parcel constructor or allocate a null-filled array of that size.
 */
package com.cisco.bce.ui.fragments.requests;

import android.os.Parcel;
import android.os.Parcelable;

final class ThirdPartyListRequestCreator implements Parcelable.Creator {
	public BceFragmentThirdPartyListRequest readRequest(Parcel in) {
		return new BceFragmentThirdPartyListRequest(in);
	}

	public BceFragmentThirdPartyListRequest[] newRequestArray(int size) {
		return new BceFragmentThirdPartyListRequest[size];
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

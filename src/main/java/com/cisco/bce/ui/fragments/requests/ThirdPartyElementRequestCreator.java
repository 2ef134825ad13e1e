/*
 * Parcelable creator for BceFragmentThirdPartyElementRequest: createFromParcel and newArray
 * delegate to typed helpers that call the Parcel constructor or allocate a null-filled array of
 * the given size.
 */
package com.cisco.bce.ui.fragments.requests;

import android.os.Parcel;
import android.os.Parcelable;

final class ThirdPartyElementRequestCreator implements Parcelable.Creator {
	public BceFragmentThirdPartyElementRequest readRequest(Parcel in) {
		return new BceFragmentThirdPartyElementRequest(in);
	}

	public BceFragmentThirdPartyElementRequest[] newRequestArray(int size) {
		return new BceFragmentThirdPartyElementRequest[size];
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

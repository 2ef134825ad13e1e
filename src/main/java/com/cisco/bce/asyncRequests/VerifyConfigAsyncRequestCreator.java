/*
 * Parcelable creator that restores a VerifyConfigAsyncRequest from a Parcel and allocates
 * VerifyConfigAsyncRequest arrays of the given size.
 */
package com.cisco.bce.asyncRequests;

import android.os.Parcel;

final class VerifyConfigAsyncRequestCreator implements
		android.os.Parcelable.Creator<VerifyConfigAsyncRequest> {

	@Override
	public VerifyConfigAsyncRequest createFromParcel(Parcel source) {
		return new VerifyConfigAsyncRequest(source);
	}

	@Override
	public VerifyConfigAsyncRequest[] newArray(int size) {
		return new VerifyConfigAsyncRequest[size];
	}

}

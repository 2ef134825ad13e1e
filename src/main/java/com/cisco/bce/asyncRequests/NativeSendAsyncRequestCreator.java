/*
 * Parcelable creator that restores a NativeSendAsyncRequest from a Parcel and allocates
 * NativeSendAsyncRequest arrays of the given size.
 */
package com.cisco.bce.asyncRequests;

import android.os.Parcel;

final class NativeSendAsyncRequestCreator implements
		android.os.Parcelable.Creator<NativeSendAsyncRequest> {

	@Override
	public NativeSendAsyncRequest createFromParcel(Parcel source) {
		return new NativeSendAsyncRequest(source);
	}

	@Override
	public NativeSendAsyncRequest[] newArray(int size) {
		return new NativeSendAsyncRequest[size];
	}

}

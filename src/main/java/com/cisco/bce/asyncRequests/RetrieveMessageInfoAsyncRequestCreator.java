/*
 * Parcelable creator that rebuilds a RetrieveMessageInfoAsyncRequest through its Parcel
 * constructor and allocates RetrieveMessageInfoAsyncRequest arrays of the requested size.
 */
package com.cisco.bce.asyncRequests;

import android.os.Parcel;

final class RetrieveMessageInfoAsyncRequestCreator implements
		android.os.Parcelable.Creator<RetrieveMessageInfoAsyncRequest> {

	@Override
	public RetrieveMessageInfoAsyncRequest createFromParcel(Parcel source) {
		return new RetrieveMessageInfoAsyncRequest(source);
	}

	@Override
	public RetrieveMessageInfoAsyncRequest[] newArray(int size) {
		return new RetrieveMessageInfoAsyncRequest[size];
	}

}

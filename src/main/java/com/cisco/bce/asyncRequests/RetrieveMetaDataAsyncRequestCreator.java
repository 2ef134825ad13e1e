/*
 * Parcelable creator that rebuilds a RetrieveMetaDataAsyncRequest through its Parcel constructor
 * and allocates arrays of that type at the requested size.
 */
package com.cisco.bce.asyncRequests;

import android.os.Parcel;

final class RetrieveMetaDataAsyncRequestCreator implements
		android.os.Parcelable.Creator<RetrieveMetaDataAsyncRequest> {

	@Override
	public RetrieveMetaDataAsyncRequest createFromParcel(Parcel source) {
		return new RetrieveMetaDataAsyncRequest(source);
	}

	@Override
	public RetrieveMetaDataAsyncRequest[] newArray(int size) {
		return new RetrieveMetaDataAsyncRequest[size];
	}

}

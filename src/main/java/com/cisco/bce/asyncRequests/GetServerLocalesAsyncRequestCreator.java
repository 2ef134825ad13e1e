/*
 * Parcelable creator that rebuilds a GetServerLocalesAsyncRequest through its Parcel constructor
 * and allocates arrays of that type at the requested size.
 */
package com.cisco.bce.asyncRequests;

import android.os.Parcel;

final class GetServerLocalesAsyncRequestCreator implements
		android.os.Parcelable.Creator<GetServerLocalesAsyncRequest> {

	@Override
	public GetServerLocalesAsyncRequest createFromParcel(Parcel source) {
		return new GetServerLocalesAsyncRequest(source);
	}

	@Override
	public GetServerLocalesAsyncRequest[] newArray(int size) {
		return new GetServerLocalesAsyncRequest[size];
	}

}

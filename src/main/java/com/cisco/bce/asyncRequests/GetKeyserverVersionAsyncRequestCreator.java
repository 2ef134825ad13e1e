/*
 * Parcelable creator that rebuilds a GetKeyserverVersionAsyncRequest through its Parcel
 * constructor and allocates GetKeyserverVersionAsyncRequest arrays of the requested size.
 */
package com.cisco.bce.asyncRequests;

import android.os.Parcel;

final class GetKeyserverVersionAsyncRequestCreator implements
		android.os.Parcelable.Creator<GetKeyserverVersionAsyncRequest> {

	@Override
	public GetKeyserverVersionAsyncRequest createFromParcel(Parcel source) {
		return new GetKeyserverVersionAsyncRequest(source);
	}

	@Override
	public GetKeyserverVersionAsyncRequest[] newArray(int size) {
		return new GetKeyserverVersionAsyncRequest[size];
	}

}

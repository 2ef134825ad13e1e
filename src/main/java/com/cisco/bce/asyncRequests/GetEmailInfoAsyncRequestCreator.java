/*
 * Parcelable creator that restores a GetEmailInfoAsyncRequest from a Parcel and allocates
 * GetEmailInfoAsyncRequest arrays of the given size.
 */
package com.cisco.bce.asyncRequests;

import android.os.Parcel;

final class GetEmailInfoAsyncRequestCreator implements
		android.os.Parcelable.Creator<GetEmailInfoAsyncRequest> {

	@Override
	public GetEmailInfoAsyncRequest createFromParcel(Parcel source) {
		return new GetEmailInfoAsyncRequest(source);
	}

	@Override
	public GetEmailInfoAsyncRequest[] newArray(int size) {
		return new GetEmailInfoAsyncRequest[size];
	}

}

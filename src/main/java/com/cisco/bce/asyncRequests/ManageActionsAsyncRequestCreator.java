/*
 * Parcelable creator that rebuilds a ManageActionsAsyncRequest through its Parcel constructor and
 * allocates arrays of that type at the requested size.
 */
package com.cisco.bce.asyncRequests;

import android.os.Parcel;

final class ManageActionsAsyncRequestCreator implements
		android.os.Parcelable.Creator<ManageActionsAsyncRequest> {

	@Override
	public ManageActionsAsyncRequest createFromParcel(Parcel source) {
		return new ManageActionsAsyncRequest(source);
	}

	@Override
	public ManageActionsAsyncRequest[] newArray(int size) {
		return new ManageActionsAsyncRequest[size];
	}

}

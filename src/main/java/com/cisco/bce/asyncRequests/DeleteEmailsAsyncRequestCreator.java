/*
 * Parcelable creator that restores a DeleteEmailsAsyncRequest from a Parcel and allocates
 * DeleteEmailsAsyncRequest arrays of the given size.
 */
package com.cisco.bce.asyncRequests;

import android.os.Parcel;

final class DeleteEmailsAsyncRequestCreator implements
		android.os.Parcelable.Creator<DeleteEmailsAsyncRequest> {

	@Override
	public DeleteEmailsAsyncRequest createFromParcel(Parcel source) {
		return new DeleteEmailsAsyncRequest(source);
	}

	@Override
	public DeleteEmailsAsyncRequest[] newArray(int size) {
		return new DeleteEmailsAsyncRequest[size];
	}

}

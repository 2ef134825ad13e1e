/*
 * Parcelable creator that restores an EncryptAsyncRequest from a Parcel and allocates
 * EncryptAsyncRequest arrays of the given size.
 */
package com.cisco.bce.asyncRequests;

import android.os.Parcel;

final class EncryptAsyncRequestCreator implements
		android.os.Parcelable.Creator<EncryptAsyncRequest> {

	@Override
	public EncryptAsyncRequest createFromParcel(Parcel source) {
		return new EncryptAsyncRequest(source);
	}

	@Override
	public EncryptAsyncRequest[] newArray(int size) {
		return new EncryptAsyncRequest[size];
	}

}

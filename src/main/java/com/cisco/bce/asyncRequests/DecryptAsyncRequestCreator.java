/*
 * Parcelable creator that restores a DecryptAsyncRequest from a Parcel and allocates
 * DecryptAsyncRequest arrays of the given size.
 */
package com.cisco.bce.asyncRequests;

import android.os.Parcel;

final class DecryptAsyncRequestCreator implements
		android.os.Parcelable.Creator<DecryptAsyncRequest> {

	@Override
	public DecryptAsyncRequest createFromParcel(Parcel source) {
		return new DecryptAsyncRequest(source);
	}

	@Override
	public DecryptAsyncRequest[] newArray(int size) {
		return new DecryptAsyncRequest[size];
	}

}

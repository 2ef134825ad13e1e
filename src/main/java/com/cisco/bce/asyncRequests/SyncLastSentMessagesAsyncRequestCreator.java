/*
 * Parcelable creator that rebuilds a SyncLastSentMessagesAsyncRequest through its Parcel
 * constructor and allocates SyncLastSentMessagesAsyncRequest arrays of the requested size.
 */
package com.cisco.bce.asyncRequests;

import android.os.Parcel;

final class SyncLastSentMessagesAsyncRequestCreator implements
		android.os.Parcelable.Creator<SyncLastSentMessagesAsyncRequest> {

	@Override
	public SyncLastSentMessagesAsyncRequest createFromParcel(Parcel source) {
		return new SyncLastSentMessagesAsyncRequest(source);
	}

	@Override
	public SyncLastSentMessagesAsyncRequest[] newArray(int size) {
		return new SyncLastSentMessagesAsyncRequest[size];
	}

}

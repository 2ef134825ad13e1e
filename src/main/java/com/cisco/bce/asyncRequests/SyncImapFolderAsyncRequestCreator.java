/*
 * Parcelable creator that rebuilds a SyncImapFolderAsyncRequest through its Parcel constructor and
 * allocates arrays of that type at the requested size.
 */
package com.cisco.bce.asyncRequests;

import android.os.Parcel;

final class SyncImapFolderAsyncRequestCreator implements
		android.os.Parcelable.Creator<SyncImapFolderAsyncRequest> {

	@Override
	public SyncImapFolderAsyncRequest createFromParcel(Parcel source) {
		return new SyncImapFolderAsyncRequest(source);
	}

	@Override
	public SyncImapFolderAsyncRequest[] newArray(int size) {
		return new SyncImapFolderAsyncRequest[size];
	}
}

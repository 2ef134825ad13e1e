/*
 * Wraps an array of message ids so it can pass through parcels.
 */
package com.cisco.bce.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class MessageOps implements Parcelable, Serializable {
	private long[] messageIds;
	public static final Parcelable.Creator CREATOR = new MessageOpsCreator();

	public MessageOps() {

	}

	/**
	 * The length is read first to size the array that readLongArray fills, matching writeToParcel,
	 * which writes the length before the array.
	 */
	public MessageOps(Parcel in) {
		messageIds = new long[in.readInt()];
		in.readLongArray(messageIds);
	}

	public void setMessageIds(long[] messageIds) {
		this.messageIds = messageIds;
	}

	public long[] getMessageIds() {
		return messageIds;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// messageIds must be non-null here, since its length is read first.
		dest.writeInt(messageIds.length);
		dest.writeLongArray(messageIds);
	}
}

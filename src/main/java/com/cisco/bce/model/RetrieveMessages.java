/*
 * Offset and limit of the message page in a sync request, sent as two ints in a Parcel. For
 * example offset 40 and limit 20 ask for rows 40 to 59.
 */
package com.cisco.bce.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The page of messages a sync request asks for: the first row and the number of rows.
 */
public class RetrieveMessages implements Parcelable {
	private int offset;
	private int limit;

	/**
	 * Anonymous creator that rebuilds a page request from a Parcel with the constructor below.
	 */
	public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
		public RetrieveMessages createFromParcel(Parcel in) {
			return new RetrieveMessages(in);
		}

		public RetrieveMessages[] newArray(int size) {
			return new RetrieveMessages[size];
		}
	};

	public RetrieveMessages() {
	}

	public RetrieveMessages(Parcel in) {
		// Reads offset first, then limit, matching the order writeToParcel writes them.
		offset = in.readInt();
		limit = in.readInt();
	}

	public void setOffset(int offset) {
		this.offset = offset;
	}

	public void setLimit(int limit) {
		this.limit = limit;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(offset);
		dest.writeInt(limit);
	}
}

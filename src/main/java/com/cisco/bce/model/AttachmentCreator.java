/*
 * Rebuilds Attachment objects through their Parcel constructor and allocates typed Attachment
 * arrays.
 */
package com.cisco.bce.model;

import android.os.Parcel;
import android.os.Parcelable;

final class AttachmentCreator implements Parcelable.Creator {
	public Attachment createFromParcel(Parcel in) {
		return new Attachment(in);
	}

	public Attachment[] newArray(int size) {
		return new Attachment[size];
	}
}

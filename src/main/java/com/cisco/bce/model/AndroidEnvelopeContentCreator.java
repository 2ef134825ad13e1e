/*
 * Rebuilds AndroidEnvelopeContent from a parcel through its Parcel constructor, and allocates
 * typed arrays of the requested size.
 */
package com.cisco.bce.model;

import android.os.Parcel;
import android.os.Parcelable;

final class AndroidEnvelopeContentCreator implements Parcelable.Creator {
	public AndroidEnvelopeContent createFromParcel(Parcel in) {
		return new AndroidEnvelopeContent(in);
	}

	public AndroidEnvelopeContent[] newArray(int size) {
		return new AndroidEnvelopeContent[size];
	}
}

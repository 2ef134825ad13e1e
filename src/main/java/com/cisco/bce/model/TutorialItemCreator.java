/*
 * Parcel creator that rebuilds a TutorialItem with its Parcel constructor; newArray returns an
 * array of nulls.
 */
package com.cisco.bce.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Builds TutorialItem objects from parcels, and sizes typed arrays.
 */
final class TutorialItemCreator implements Parcelable.Creator {
	public TutorialItem createFromParcel(Parcel in) {
		return new TutorialItem(in);
	}

	public TutorialItem[] newArray(int size) {
		return new TutorialItem[size];
	}
}

/*
 * Rebuilds ManageStateContent from a parcel via its Parcel constructor and makes arrays of the
 * requested length.
 */
package com.cisco.bce.model;

import android.os.Parcel;
import android.os.Parcelable;

final class ManageStateContentCreator implements Parcelable.Creator{
	
	public ManageStateContent createFromParcel(Parcel source) {
		return new ManageStateContent(source);
	}
	
	public ManageStateContent[] newArray(int source){
		return new ManageStateContent[source];
	}
}

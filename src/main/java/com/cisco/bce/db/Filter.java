/*
 * Marker type for query filters that can be passed in a Parcel.
 */
package com.cisco.bce.db;

import android.os.Parcelable;

public interface Filter extends Parcelable {
	
}

/*
 * Parcelable description of a sort column and its direction.
 */
package com.cisco.bce.db;

import android.os.Parcelable;

public interface OrderBy extends Parcelable {

	String getColumn();
	boolean isAscending();
	
}

/*
 * Parcelable creator that rebuilds a CheckRegistrationRequest through its Parcel constructor and
 * allocates CheckRegistrationRequest arrays of the requested size.
 */
package com.cisco.bce.asyncRequests;

import android.os.Parcel;

final class CheckRegistrationRequestCreator implements
		android.os.Parcelable.Creator<CheckRegistrationRequest> {

	@Override
	public CheckRegistrationRequest createFromParcel(Parcel source) {
		return new CheckRegistrationRequest(source);
	}

	@Override
	public CheckRegistrationRequest[] newArray(int size) {
		return new CheckRegistrationRequest[size];
	}

}

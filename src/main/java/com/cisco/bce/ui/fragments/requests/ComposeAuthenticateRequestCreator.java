package com.cisco.bce.ui.fragments.requests;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable creator for ComposeFragmentAuthenticateRequest: createFromParcel and newArray
 * delegate to typed helpers that call the Parcel constructor or allocate a null-filled array of
 * the given size.
 */
final class ComposeAuthenticateRequestCreator implements Parcelable.Creator {
	public ComposeFragmentAuthenticateRequest readRequest(Parcel in) {
		return new ComposeFragmentAuthenticateRequest(in);
	}

	public ComposeFragmentAuthenticateRequest[] newRequestArray(int size) {
		return new ComposeFragmentAuthenticateRequest[size];
	}

	@Override
	public Object createFromParcel(Parcel source) {
		return readRequest(source);
	}

	@Override
	public Object[] newArray(int size) {
		return newRequestArray(size);
	}
}

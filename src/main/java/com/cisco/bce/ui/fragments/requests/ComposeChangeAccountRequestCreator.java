package com.cisco.bce.ui.fragments.requests;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable creator for ComposeFragmentChangeAccountRequest: createFromParcel and newArray
 * delegate to typed helpers that call the Parcel constructor or allocate a null-filled array of
 * the given size.
 */
final class ComposeChangeAccountRequestCreator implements Parcelable.Creator {
	public ComposeFragmentChangeAccountRequest readRequest(Parcel in) {
		return new ComposeFragmentChangeAccountRequest(in);
	}

	public ComposeFragmentChangeAccountRequest[] newRequestArray(int size) {
		return new ComposeFragmentChangeAccountRequest[size];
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

package com.cisco.bce.ui.fragments.requests;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable creator for ComposeFragmentShowSettingsRequest: createFromParcel and newArray
 * delegate to typed helpers that call the Parcel constructor or allocate a null-filled array of
 * the given size.
 */
final class ComposeShowSettingsRequestCreator implements Parcelable.Creator {
	public ComposeFragmentShowSettingsRequest readRequest(Parcel in) {
		return new ComposeFragmentShowSettingsRequest(in);
	}

	public ComposeFragmentShowSettingsRequest[] newRequestArray(int size) {
		return new ComposeFragmentShowSettingsRequest[size];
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

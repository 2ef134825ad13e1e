/*
 * Saved view state that stores the holder's expand state as an int ordinal beside the superclass
 * state. writeToParcel writes the int after the super state, and the Parcel constructor reads it
 * back in that same order.
 */
package com.cisco.bce.widget;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

class ThreeScreenHolder$SavedState extends View.BaseSavedState {
	public static final Creator CREATOR = new ThreeScreenHolderSavedStateCreator();
	final int stateOrdinal;

	public ThreeScreenHolder$SavedState(Parcel source) {
		super(source);
		stateOrdinal = source.readInt();
	}

	ThreeScreenHolder$SavedState(Parcelable superState, int stateOrdinal) {
		super(superState);
		this.stateOrdinal = stateOrdinal;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		super.writeToParcel(out, flags);
		out.writeInt(stateOrdinal);
	}
}

/*
 * The framework calls createFromParcel and newArray, and each hands off to a public helper. One
 * runs the state's parcel constructor, and the other allocates an array of the requested size,
 * whose slots start null.
 */
package com.cisco.bce.widget;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable creator that rebuilds ThreeScreenHolder$SavedState from a parcel.
 */
final class ThreeScreenHolderSavedStateCreator implements Parcelable.Creator<ThreeScreenHolder$SavedState> {
    @Override
    public ThreeScreenHolder$SavedState createFromParcel(Parcel source) {
        return newSavedState(source);
    }

    @Override
    public ThreeScreenHolder$SavedState[] newArray(int size) {
        return newSavedStateArray(size);
    }

    public ThreeScreenHolder$SavedState newSavedState(Parcel source) {
        return new ThreeScreenHolder$SavedState(source);
    }

    public ThreeScreenHolder$SavedState[] newSavedStateArray(int size) {
        return new ThreeScreenHolder$SavedState[size];
    }
}

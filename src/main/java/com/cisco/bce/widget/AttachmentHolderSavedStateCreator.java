/*
 * Each of the two Parcelable.Creator methods hands off to a public helper. One runs the state's
 * parcel constructor, and the other allocates an array of the requested size, whose slots all
 * start null.
 */
package com.cisco.bce.widget;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable creator that rebuilds AttachmentHolder$SavedState from a parcel.
 */
final class AttachmentHolderSavedStateCreator implements Parcelable.Creator<AttachmentHolder$SavedState> {
    @Override
    public AttachmentHolder$SavedState createFromParcel(Parcel source) {
        return newSavedState(source);
    }

    @Override
    public AttachmentHolder$SavedState[] newArray(int size) {
        return newSavedStateArray(size);
    }

    /**
     * The state's own parcel constructor reads the fields, so it must read them in the order the
     * state wrote them.
     */
    public AttachmentHolder$SavedState newSavedState(Parcel source) {
        return new AttachmentHolder$SavedState(source);
    }

    public AttachmentHolder$SavedState[] newSavedStateArray(int size) {
        return new AttachmentHolder$SavedState[size];
    }
}

/*
 * A parcel creator for Paginator.SavedState. createFromParcel and newArray delegate to public
 * helpers that call the state's parcel constructor or allocate an array of the given size.
 */
package com.cisco.bce.widget;

import android.os.Parcel;
import android.os.Parcelable;

final class PaginatorSavedStateCreator implements Parcelable.Creator<Paginator.SavedState> {
    @Override
    public Paginator.SavedState createFromParcel(Parcel source) {
        return newSavedState(source);
    }

    @Override
    public Paginator.SavedState[] newArray(int size) {
        return newSavedStateArray(size);
    }

    public Paginator.SavedState newSavedState(Parcel source) {
        return new Paginator.SavedState(source);
    }

    public Paginator.SavedState[] newSavedStateArray(int size) {
        return new Paginator.SavedState[size];
    }
}

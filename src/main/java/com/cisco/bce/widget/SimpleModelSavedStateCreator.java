/*
 * A parcel creator for ManageView$SimpleModel$SavedState. createFromParcel and newArray pass
 * through to public helpers that call the state's parcel constructor or allocate an array of the
 * requested size.
 */
package com.cisco.bce.widget;

import android.os.Parcel;
import android.os.Parcelable;

final class SimpleModelSavedStateCreator implements Parcelable.Creator<ManageView$SimpleModel$SavedState>{
    @Override
    public ManageView$SimpleModel$SavedState createFromParcel(Parcel source) {
        return newSavedState(source);
    }

    @Override
    public ManageView$SimpleModel$SavedState[] newArray(int size) {
        return newSavedStateArray(size);
    }

    public ManageView$SimpleModel$SavedState newSavedState(Parcel source) {
        return new ManageView$SimpleModel$SavedState(source);

    }

    public ManageView$SimpleModel$SavedState[] newSavedStateArray(int size) {
        return new ManageView$SimpleModel$SavedState[size];
    }
}

/*
 * A parcel creator for ManageView$SimpleModel$Wrapper. createFromParcel and newArray pass through
 * to public helpers that call the wrapper's parcel constructor or allocate an array of the
 * requested size.
 */
package com.cisco.bce.widget;

import android.os.Parcel;
import android.os.Parcelable;

final class SimpleModelWrapperCreator implements Parcelable.Creator<ManageView$SimpleModel$Wrapper> {
    @Override
    public ManageView$SimpleModel$Wrapper createFromParcel(Parcel source) {
        return newWrapper(source);
    }

    @Override
    public ManageView$SimpleModel$Wrapper[] newArray(int size) {
        return newWrapperArray(size);
    }

    public ManageView$SimpleModel$Wrapper newWrapper(Parcel source) {
        return new ManageView$SimpleModel$Wrapper(source);
    }

    public ManageView$SimpleModel$Wrapper[] newWrapperArray(int size) {
        return new ManageView$SimpleModel$Wrapper[size];
    }
}

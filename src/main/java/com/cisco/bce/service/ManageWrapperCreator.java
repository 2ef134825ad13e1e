/*
 * Rebuilds ManageWrapper instances from a Parcel for Android's parceling mechanism. The two
 * overridden Creator methods only delegate to public helpers, which either construct one wrapper
 * from the parcel or allocate a typed array.
 */
package com.cisco.bce.service;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * {@link Parcelable.Creator Creator} of {@link ManageWrapper}s from {@link Parcel}.
 *
 */
@SuppressWarnings("unused")
final class ManageWrapperCreator implements Parcelable.Creator<ManageWrapper> {

    public ManageWrapper createManageWrapper(Parcel source) {

        return new ManageWrapper(source);
    }

    public ManageWrapper[] newManageWrapperArray(int size) {

        return new ManageWrapper[size];
    }

    @Override
    public ManageWrapper createFromParcel(Parcel source) {

        // Delegating keeps one construction route, shared by direct callers and the Creator path.
        return createManageWrapper(source);
    }

    @Override
    public ManageWrapper[] newArray(int size) {

        return newManageWrapperArray(size);
    }
}

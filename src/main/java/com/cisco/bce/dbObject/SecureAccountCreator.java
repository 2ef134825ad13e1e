/*
 * A Parcelable.Creator that rebuilds SecureAccount objects through their Parcel constructor and
 * allocates SecureAccount arrays of a given size.
 */
package com.cisco.bce.dbObject;

import android.os.Parcel;
import android.os.Parcelable;

final class SecureAccountCreator implements Parcelable.Creator {
    @Override
    public SecureAccount createFromParcel(Parcel in) {
        return new SecureAccount(in);
    }

    @Override
    public SecureAccount[] newArray(int size) {
        return new SecureAccount[size];
    }
}

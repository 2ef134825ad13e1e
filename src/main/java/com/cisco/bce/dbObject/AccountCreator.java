/*
 * A Parcelable.Creator that rebuilds Account objects from a parcel and allocates Account arrays of
 * a requested size.
 */
package com.cisco.bce.dbObject;

import android.os.Parcel;
import android.os.Parcelable;

final class AccountCreator implements Parcelable.Creator {
    @Override
    public Account createFromParcel(Parcel in) {
        return new Account(in);
    }

    @Override
    public Account[] newArray(int size) {
        return new Account[size];
    }
}

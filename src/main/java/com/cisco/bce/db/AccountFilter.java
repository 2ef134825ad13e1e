package com.cisco.bce.db;

import android.os.Parcel;

/**
 * Writes nothing to the parcel.
 */
public class AccountFilter implements Filter {

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

}

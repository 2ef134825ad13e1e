/*
 * A deprecated IdData record. setId and writeToParcel do nothing, so getId returns recordId's
 * default value of 0.
 */
package com.cisco.bce.dbObject;

import android.os.Parcel;

@Deprecated
public class SecureMailRecord implements IdData {

    private long recordId;

    @Override
    public void setId(long id) {
    }

    public SecureMailRecord() {
    }

    @Override
    public long getId() {
        return recordId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }
}

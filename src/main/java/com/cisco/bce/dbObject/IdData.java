/*
 * A Parcelable type that also carries a long id, which can be read and assigned.
 */
package com.cisco.bce.dbObject;

import android.os.Parcelable;

public interface IdData extends Parcelable {
    public void setId(long id);

    public long getId();
}

/*
 * Parcelable creator that rebuilds an ApplyConfigAsyncRequest from a Parcel through its Parcel
 * constructor, and allocates empty arrays of it for Android's unparcelling code.
 */
package com.cisco.bce.asyncRequests;

import android.os.Parcel;
import android.os.Parcelable;

final class ApplyConfigAsyncRequestCreator implements Parcelable.Creator<ApplyConfigAsyncRequest> {

    public ApplyConfigAsyncRequest createRequest(Parcel source) {
        return new ApplyConfigAsyncRequest(source);
    }

    public ApplyConfigAsyncRequest[] createArray(int size) {
        return new ApplyConfigAsyncRequest[size];
    }

    /**
     * Reads fields in the order that the request's own Parcel constructor expects.
     */
    @Override
    public ApplyConfigAsyncRequest createFromParcel(Parcel source) {
        return createRequest(source);
    }

    @Override
    public ApplyConfigAsyncRequest[] newArray(int size) {
        return createArray(size);
    }
}

/*
 * Parcelable creator that rebuilds a CallHomeAsyncRequest from a Parcel through its Parcel
 * constructor, and allocates empty arrays of it for Android's unparcelling code.
 */
package com.cisco.bce.asyncRequests;

import android.os.Parcel;
import android.os.Parcelable;

final class CallHomeAsyncRequestCreator implements Parcelable.Creator<CallHomeAsyncRequest> {

    public CallHomeAsyncRequest createRequest(Parcel source) {
        return new CallHomeAsyncRequest(source);
    }

    public CallHomeAsyncRequest[] createArray(int size) {
        return new CallHomeAsyncRequest[size];
    }

    /**
     * Reads fields in the order that the request's own Parcel constructor expects.
     */
    @Override
    public CallHomeAsyncRequest createFromParcel(Parcel source) {
        return createRequest(source);
    }

    @Override
    public CallHomeAsyncRequest[] newArray(int size) {
        return createArray(size);
    }
}

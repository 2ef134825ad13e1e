/*
 * Parcelable creator that rebuilds an AuthenticateAsyncRequest from a Parcel through its Parcel
 * constructor, and allocates empty arrays of it for Android's unparcelling code.
 */
package com.cisco.bce.asyncRequests;

import android.os.Parcel;
import android.os.Parcelable;

final class AuthenticateAsyncRequestCreator implements Parcelable.Creator<AuthenticateAsyncRequest> {

    public AuthenticateAsyncRequest createRequest(Parcel source) {
        return new AuthenticateAsyncRequest(source);
    }

    public AuthenticateAsyncRequest[] createArray(int size) {
        return new AuthenticateAsyncRequest[size];
    }

    /**
     * Reads fields in the order that the request's own Parcel constructor expects.
     */
    @Override
    public AuthenticateAsyncRequest createFromParcel(Parcel source) {
        return createRequest(source);
    }

    @Override
    public AuthenticateAsyncRequest[] newArray(int size) {
        return createArray(size);
    }
}

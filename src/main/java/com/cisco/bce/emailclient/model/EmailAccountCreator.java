/*
 * Rebuilds EmailAccount objects from a Parcel for the platform; the raw overridden methods
 * delegate to typed helpers that return EmailAccount instead of Object.
 */
package com.cisco.bce.emailclient.model;

import android.os.Parcel;
import android.os.Parcelable;

final class EmailAccountCreator implements Parcelable.Creator {

    public EmailAccount createAccount(Parcel in) {
        return new EmailAccount(in);
    }

    public EmailAccount[] newAccountArray(int size) {
        return new EmailAccount[size];
    }

    @Override
    public Object createFromParcel(Parcel parcel) {
        return createAccount(parcel);
    }

    @Override
    public Object[] newArray(int size) {
        return newAccountArray(size);
    }
}

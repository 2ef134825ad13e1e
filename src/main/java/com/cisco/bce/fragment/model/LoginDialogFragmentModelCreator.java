/*
 * Parcelable.Creator for the login dialog model. createFromParcel builds the model through its
 * Parcel constructor. newArray returns a typed array of the requested size with every slot null.
 */
package com.cisco.bce.fragment.model;

import android.os.Parcel;
import android.os.Parcelable;

final class LoginDialogFragmentModelCreator implements Parcelable.Creator {
    public LoginDialogFragmentModel createModel(Parcel in) {
        return new LoginDialogFragmentModel(in);
    }

    public LoginDialogFragmentModel[] newModelArray(int size) {
        return new LoginDialogFragmentModel[size];
    }

    @Override
    public Object createFromParcel(Parcel parcel) {
        return createModel(parcel);
    }

    @Override
    public Object[] newArray(int size) {
        return newModelArray(size);
    }
}

/*
 * Parcelable.Creator that rebuilds a LandingScreenFacadeMessageDecryptedTransition by handing the
 * Parcel to its Parcel constructor, which does all the reading; newArray only allocates an empty
 * array of the requested size.
 */
package com.cisco.bce.ui.transitions;

import android.os.Parcel;
import android.os.Parcelable;

final class LandingScreenFacadeMessageDecryptedTransitionCreator implements Parcelable.Creator<LandingScreenFacadeMessageDecryptedTransition> {

    @Override
    public LandingScreenFacadeMessageDecryptedTransition createFromParcel(Parcel source) {
        return new LandingScreenFacadeMessageDecryptedTransition(source);
    }

    @Override
    public LandingScreenFacadeMessageDecryptedTransition[] newArray(int size) {
        return new LandingScreenFacadeMessageDecryptedTransition[size];
    }

}

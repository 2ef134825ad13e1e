/*
 * Parcelable.Creator that rebuilds a LandingScreenFacadeErrorTransition by passing the Parcel to
 * its Parcel constructor; newArray just allocates an empty array of the given size.
 */
package com.cisco.bce.ui.transitions;

import android.os.Parcel;
import android.os.Parcelable;

final class LandingScreenFacadeErrorTransitionCreator implements Parcelable.Creator<LandingScreenFacadeErrorTransition> {

    @Override
    public LandingScreenFacadeErrorTransition createFromParcel(Parcel source) {
        return new LandingScreenFacadeErrorTransition(source);
    }

    @Override
    public LandingScreenFacadeErrorTransition[] newArray(int size) {
        return new LandingScreenFacadeErrorTransition[size];
    }

}

/*
 * Parcelable.Creator that rebuilds a LandingScreenFacadeDraftTransition by passing the Parcel to
 * its Parcel constructor; newArray just allocates an empty array of the given size.
 */
package com.cisco.bce.ui.transitions;

import android.os.Parcel;
import android.os.Parcelable;

final class LandingScreenFacadeDraftTransitionCreator implements Parcelable.Creator<LandingScreenFacadeDraftTransition> {

    @Override
    public LandingScreenFacadeDraftTransition createFromParcel(Parcel source) {
        return new LandingScreenFacadeDraftTransition(source);
    }

    @Override
    public LandingScreenFacadeDraftTransition[] newArray(int size) {
        return new LandingScreenFacadeDraftTransition[size];
    }

}

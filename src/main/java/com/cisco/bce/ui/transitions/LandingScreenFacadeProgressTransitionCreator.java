/*
 * Backs the CREATOR of LandingScreenFacadeProgressTransition: createFromParcel returns a new
 * transition without reading anything, and newArray allocates an empty array of the requested
 * size.
 */
package com.cisco.bce.ui.transitions;

import android.os.Parcel;
import android.os.Parcelable;

final class LandingScreenFacadeProgressTransitionCreator implements Parcelable.Creator<LandingScreenFacadeProgressTransition> {

    @Override
    public LandingScreenFacadeProgressTransition createFromParcel(Parcel source) {
        return new LandingScreenFacadeProgressTransition(source);
    }

    @Override
    public LandingScreenFacadeProgressTransition[] newArray(int size) {
        return new LandingScreenFacadeProgressTransition[size];
    }

}

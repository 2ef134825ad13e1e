/*
 * Backs the CREATOR of LandingScreenFacadeWelcomeTransition: createFromParcel builds a transition
 * without reading any data, and newArray allocates an empty array of the requested size.
 */
package com.cisco.bce.ui.transitions;

import android.os.Parcel;
import android.os.Parcelable;

final class LandingScreenFacadeWelcomeTransitionCreator implements Parcelable.Creator<LandingScreenFacadeWelcomeTransition> {

    @Override
    public LandingScreenFacadeWelcomeTransition createFromParcel(Parcel source) {
        return new LandingScreenFacadeWelcomeTransition(source);
    }

    @Override
    public LandingScreenFacadeWelcomeTransition[] newArray(int size) {
        return new LandingScreenFacadeWelcomeTransition[size];
    }

}

/*
 * Backs the CREATOR of LandingScreenFacadePreferenceTransition: createFromParcel delegates to the
 * Parcel constructor, which reads account then folder, and newArray allocates an empty array.
 */
package com.cisco.bce.ui.transitions;

import android.os.Parcel;
import android.os.Parcelable;

final class LandingScreenFacadePreferenceTransitionCreator implements Parcelable.Creator<LandingScreenFacadePreferenceTransition> {

    @Override
    public LandingScreenFacadePreferenceTransition createFromParcel(Parcel source) {
        return new LandingScreenFacadePreferenceTransition(source);
    }

    @Override
    public LandingScreenFacadePreferenceTransition[] newArray(int size) {
        return new LandingScreenFacadePreferenceTransition[size];
    }

}

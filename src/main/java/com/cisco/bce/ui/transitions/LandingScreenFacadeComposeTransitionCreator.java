/*
 * Parcelable.Creator that rebuilds a LandingScreenFacadeComposeTransition by handing the Parcel to
 * its Parcel constructor; newArray only allocates an empty array of the requested size.
 */
package com.cisco.bce.ui.transitions;

import android.os.Parcel;
import android.os.Parcelable;

final class LandingScreenFacadeComposeTransitionCreator implements Parcelable.Creator<LandingScreenFacadeComposeTransition> {

    @Override
    public LandingScreenFacadeComposeTransition createFromParcel(Parcel source) {
        return new LandingScreenFacadeComposeTransition(source);
    }

    @Override
    public LandingScreenFacadeComposeTransition[] newArray(int size) {
        return new LandingScreenFacadeComposeTransition[size];
    }

}

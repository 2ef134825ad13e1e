/*
 * Parcelable.Creator that rebuilds a LandingScreenFacadeManageTransition by passing the Parcel to
 * its Parcel constructor; newArray just allocates an empty array of the given size.
 */
package com.cisco.bce.ui.transitions;

import android.os.Parcel;
import android.os.Parcelable;

final class LandingScreenFacadeManageTransitionCreator implements Parcelable.Creator<LandingScreenFacadeManageTransition> {

    @Override
    public LandingScreenFacadeManageTransition createFromParcel(Parcel source) {
        return new LandingScreenFacadeManageTransition(source);
    }

    @Override
    public LandingScreenFacadeManageTransition[] newArray(int size) {
        return new LandingScreenFacadeManageTransition[size];
    }

}

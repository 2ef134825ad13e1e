/*
 * Parcelable.Creator that rebuilds a LandingScreenFacadeMessageLoginTransition by handing the
 * Parcel to its Parcel constructor, which does all the reading; newArray only allocates an empty
 * array of the requested size.
 */
package com.cisco.bce.ui.transitions;

import android.os.Parcel;
import android.os.Parcelable;

final class LandingScreenFacadeMessageLoginTransitionCreator implements Parcelable.Creator<LandingScreenFacadeMessageLoginTransition> {

    @Override
    public LandingScreenFacadeMessageLoginTransition createFromParcel(Parcel source) {
        return new LandingScreenFacadeMessageLoginTransition(source);
    }

    @Override
    public LandingScreenFacadeMessageLoginTransition[] newArray(int size) {
        return new LandingScreenFacadeMessageLoginTransition[size];
    }

}

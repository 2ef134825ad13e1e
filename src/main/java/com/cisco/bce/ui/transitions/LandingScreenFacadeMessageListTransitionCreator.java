/*
 * Parcelable.Creator that rebuilds a LandingScreenFacadeMessageListTransition by handing the
 * Parcel to its Parcel constructor, which does all the reading; newArray only allocates an empty
 * array of the requested size.
 */
package com.cisco.bce.ui.transitions;

import android.os.Parcel;
import android.os.Parcelable;

final class LandingScreenFacadeMessageListTransitionCreator implements Parcelable.Creator<LandingScreenFacadeMessageListTransition> {

    @Override
    public LandingScreenFacadeMessageListTransition createFromParcel(Parcel source) {
        return new LandingScreenFacadeMessageListTransition(source);
    }

    @Override
    public LandingScreenFacadeMessageListTransition[] newArray(int size) {
        return new LandingScreenFacadeMessageListTransition[size];
    }

}

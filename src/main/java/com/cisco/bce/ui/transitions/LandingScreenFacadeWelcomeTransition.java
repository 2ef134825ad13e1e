/*
 * A navigation step with no fields that clears the main screen's screens when dispatched to a
 * MainScreenFacade; the constructors and parcel methods carry no data.
 */
package com.cisco.bce.ui.transitions;

import android.os.Parcel;
import android.os.Parcelable;

import com.cisco.bce.ui.facades.MainScreenFacade;

public class LandingScreenFacadeWelcomeTransition extends BaseTransition {

    public static final Parcelable.Creator<LandingScreenFacadeWelcomeTransition> CREATOR = new LandingScreenFacadeWelcomeTransitionCreator();

    public LandingScreenFacadeWelcomeTransition() {
    }

    /**
     * Reads nothing, matching the empty writeToParcel.
     */
    public LandingScreenFacadeWelcomeTransition(Parcel source) {
    }

    public void applyTo(MainScreenFacade facade) {
        facade.clearScreens();
    }

    @Override
    public void dispatch(Object target) {
        // The cast fails for any target that is not a MainScreenFacade.
        this.applyTo((MainScreenFacade) target);
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
    }

}

/*
 * A navigation step with no fields that, when dispatched to a MainScreenFacade, shows the progress
 * screen used after login. create and both constructors produce identical instances, because
 * nothing is stored or parcelled.
 */
package com.cisco.bce.ui.transitions;

import android.os.Parcel;
import android.os.Parcelable;

import com.cisco.bce.fragment.ScreenId;
import com.cisco.bce.ui.facades.MainScreenFacade;

public class LandingScreenFacadeProgressTransition extends BaseTransition {

    public static final Parcelable.Creator<LandingScreenFacadeProgressTransition> CREATOR = new LandingScreenFacadeProgressTransitionCreator();

    public LandingScreenFacadeProgressTransition() {
    }

    /**
     * Nothing is read, matching writeToParcel, which writes nothing.
     */
    public LandingScreenFacadeProgressTransition(Parcel source) {
    }

    public static LandingScreenFacadeProgressTransition create() {

        LandingScreenFacadeProgressTransition transition = new LandingScreenFacadeProgressTransition();
        return transition;
    }

    // region Transition implementation

    public void applyTo(MainScreenFacade facade) {
        facade.showFragment(ScreenId.PROGRESS_FRAGMENT_AFTER_LOGIN);
    }

    @Override
    public void dispatch(Object target) {
        // Throws ClassCastException if the target is not a MainScreenFacade.
        this.applyTo((MainScreenFacade) target);
    }

    // endregion
    // region Parcelable implementation

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
    }

    // endregion
}

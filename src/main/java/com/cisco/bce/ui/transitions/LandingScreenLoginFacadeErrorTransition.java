/*
 * Carries one error message to the login screen. fromMessage stores the message, and the Parcel
 * constructor and writeToParcel move it as a single string. dispatch casts the target to
 * LoginScreenFacade and has it show the message.
 */
package com.cisco.bce.ui.transitions;

import android.os.Parcel;
import android.os.Parcelable;

import com.cisco.bce.ui.facades.LoginScreenFacade;

public class LandingScreenLoginFacadeErrorTransition extends BaseTransition {

    public static final Parcelable.Creator<LandingScreenLoginFacadeErrorTransition> CREATOR = new
            LandingScreenLoginFacadeErrorTransitionCreator();

    private String errorMessage;

    public LandingScreenLoginFacadeErrorTransition() {
    }

    public LandingScreenLoginFacadeErrorTransition(Parcel source) {
        // The message is the only field, so there is no order to keep. A null written by
        // writeString reads back as null.
        this.errorMessage = source.readString();
    }

    public static LandingScreenLoginFacadeErrorTransition fromMessage(String message) {
        LandingScreenLoginFacadeErrorTransition transition = new LandingScreenLoginFacadeErrorTransition();
        transition.setErrorMessage(message);
        return transition;
    }

    // region Public methods

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    // endregion
    // region Override methods

    public void applyTo(LoginScreenFacade facade) {
        // The message is passed on unchanged, including null when none was set.
        facade.showError(this.errorMessage);
    }

    @Override
    public void dispatch(Object target) {
        this.applyTo((LoginScreenFacade) target);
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
        out.writeString(this.errorMessage);
    }

    // endregion
}

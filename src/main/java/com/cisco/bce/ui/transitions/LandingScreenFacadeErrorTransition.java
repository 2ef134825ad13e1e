/*
 * Carries an error text to the main screen facade, which shows it when the transition is
 * dispatched. The text survives parcelling as a single string.
 */
package com.cisco.bce.ui.transitions;

import android.os.Parcel;
import android.os.Parcelable;

import com.cisco.bce.ui.facades.MainScreenFacade;

public class LandingScreenFacadeErrorTransition extends BaseTransition {
	private String errorMessage;

	public static final Parcelable.Creator CREATOR = new LandingScreenFacadeErrorTransitionCreator();

	public LandingScreenFacadeErrorTransition() {}

	public LandingScreenFacadeErrorTransition(Parcel parcel) {
		// Reads the one string that writeToParcel writes.
		errorMessage = parcel.readString();
	}

	/**
	 * Builds a transition for the given text. A null text is stored and parcelled as null.
	 */
	public static LandingScreenFacadeErrorTransition ofError(String errorMessage) {
		LandingScreenFacadeErrorTransition transition = new LandingScreenFacadeErrorTransition();
		transition.setErrorMessage(errorMessage);
		return transition;
	}

	public void applyTo(MainScreenFacade facade) {
		facade.showErrorMessage(errorMessage);
	}

	@Override
	public void dispatch(Object o) {
		MainScreenFacade facade = (MainScreenFacade) o;
		applyTo(facade);
	}

	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		parcel.writeString(errorMessage);
	}
}

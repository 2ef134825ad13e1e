/*
 * Request that only carries a ThirdParty value through a Parcel and keeps the base class's no-op
 * invoke.
 */
package com.cisco.bce.ui.fragments.requests;

import android.os.Parcel;
import android.os.Parcelable;

import com.cisco.bce.model.ThirdParty;

public class BceFragmentThirdPartyElementRequest extends BaseFragmentRequest {
	public static final Parcelable.Creator CREATOR = new ThirdPartyElementRequestCreator();
	private ThirdParty thirdParty = null;
	
	public BceFragmentThirdPartyElementRequest() {
		super();
	}
	
	public BceFragmentThirdPartyElementRequest(Parcel in) {
		super(in);
		// This is read after super(in) because writeToParcel writes the ThirdParty after the base
		// fields, and both sides must keep that order.
		thirdParty = (ThirdParty)in.readParcelable(ThirdParty.class.getClassLoader());
	}
	
	public ThirdParty getThirdParty() {
		return thirdParty;
	}

	public void setThirdParty(ThirdParty thirdParty) {
		this.thirdParty = thirdParty;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeParcelable(thirdParty, 0);
	}
}

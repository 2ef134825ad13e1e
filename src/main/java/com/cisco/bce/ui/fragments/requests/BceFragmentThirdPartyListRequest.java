/*
 * A request with no state of its own. Both constructors defer to the base class, and the Parcel
 * form rebuilds whatever the base wrote.
 */
package com.cisco.bce.ui.fragments.requests;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Asks the host to show the third-party list; there are no fields beyond the base class.
 */
public class BceFragmentThirdPartyListRequest extends BaseFragmentRequest {
	public static final Parcelable.Creator CREATOR = new ThirdPartyListRequestCreator();

	public BceFragmentThirdPartyListRequest() {
		super();
	}

	public BceFragmentThirdPartyListRequest(Parcel in) {
		super(in);
	}
}

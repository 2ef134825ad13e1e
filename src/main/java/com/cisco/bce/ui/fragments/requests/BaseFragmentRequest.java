/*
 * Abstract Parcelable base for fragment requests: it parcels an optional Invokable as its class
 * followed by the object, and its invoke does nothing unless a subclass overrides it.
 */
package com.cisco.bce.ui.fragments.requests;

import android.os.Parcel;

import com.cisco.bce.host.PreferencesProvider;
import com.cisco.bce.resources.StringResources;
import com.cisco.bce.ui.ActivityHost;
import com.cisco.bce.ui.actions.Invokable;

public abstract class BaseFragmentRequest implements FragmentRequest {
	private Invokable invokable = null;

	public BaseFragmentRequest() { }
	
	/**
	 * Reads the prefix that writeToParcel produces: a serialized class and then, only when that
	 * class is non-null, the Invokable loaded with that class's loader.
	 */
	public BaseFragmentRequest(Parcel in) {
		Class<?> cls = (Class<?>)in.readSerializable();

		if (cls != null) {
			invokable = (Invokable)in.readParcelable(cls.getClassLoader());
		}
	}

	public void invoke(ActivityHost host, PreferencesProvider prefs, StringResources strings) {
		
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// A null class is written when the invokable is null, and no further data follows for
		// it.
		if (invokable != null) {
			dest.writeSerializable(invokable.getClass());
			dest.writeParcelable(invokable, 0);
		} else {
			dest.writeSerializable(null);
		}
	}
}

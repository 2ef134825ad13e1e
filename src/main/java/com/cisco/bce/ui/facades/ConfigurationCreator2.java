/*
 * Parcelable creator that rebuilds SimpleManageScreenFacade.Configuration objects: the untyped
 * createFromParcel and newArray overrides delegate to typed helpers, which call the
 * Configuration(Parcel) constructor or allocate a null-filled array.
 */
package com.cisco.bce.ui.facades;

import android.os.Parcel;
import android.os.Parcelable;

final class ConfigurationCreator2 implements Parcelable.Creator {
	public SimpleManageScreenFacade.Configuration readConfiguration(Parcel in) {
		return new SimpleManageScreenFacade.Configuration(in);
	}

	public SimpleManageScreenFacade.Configuration[] newConfigurationArray(int size) {
		return new SimpleManageScreenFacade.Configuration[size];
	}

	@Override
	public Object createFromParcel(Parcel in) {
		return this.readConfiguration(in);
	}

	@Override
	public Object[] newArray(int size) {
		return this.newConfigurationArray(size);
	}
}

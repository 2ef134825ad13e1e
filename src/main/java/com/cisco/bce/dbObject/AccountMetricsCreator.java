/*
 * Parcelable factory for AccountMetrics: createFromParcel delegates to AccountMetrics' Parcel
 * constructor, which must read fields in the order they were written, and newArray returns a typed
 * array of nulls.
 */
package com.cisco.bce.dbObject;

import android.os.Parcel;
import android.os.Parcelable;

final class AccountMetricsCreator implements Parcelable.Creator<AccountMetrics>
{

	@Override
	public AccountMetrics createFromParcel(Parcel source)
	{
		return readAccountMetrics(source);
	}

	public AccountMetrics readAccountMetrics(Parcel source)
	{
		return new AccountMetrics(source);
	}

	@Override
	public AccountMetrics[] newArray(int size)
	{
		return createAccountMetricsArray(size);
	}

	public AccountMetrics[] createAccountMetricsArray(int size)
	{
		return new AccountMetrics[size];
	}

}

/*
 * A parcel creator for OnPullToRefreshView.SavedState. createFromParcel and newArray delegate to
 * public helpers that call the state's parcel constructor or allocate an array of the given size.
 */
package com.cisco.bce.widget;

import android.os.Parcel;
import android.os.Parcelable;

final class PullToRefreshSavedStateCreator implements Parcelable.Creator<OnPullToRefreshView.SavedState> {
    @Override
    public OnPullToRefreshView.SavedState createFromParcel(Parcel source) {
        return newSavedState(source);
    }

    @Override
    public OnPullToRefreshView.SavedState[] newArray(int size) {
        return newSavedStateArray(size);
    }

    public OnPullToRefreshView.SavedState newSavedState(Parcel source) {
        return new OnPullToRefreshView.SavedState(source);
    }

    public OnPullToRefreshView.SavedState[] newSavedStateArray(int size) {
        return new OnPullToRefreshView.SavedState[size];
    }
}

/*
 * A Parcelable creator for SimpleBubbleModel. createFromParcel passes the Parcel to the model's
 * Parcel constructor, which must read fields in the order they were written. newArray returns an
 * empty array of the requested size.
 */
package com.cisco.bce.widget;

import android.os.Parcel;
import android.os.Parcelable;

final class SimpleBubbleModelCreator implements Parcelable.Creator
{
    public BubblesMultiAutoCompleteTextView.SimpleBubbleModel createModel(Parcel parcel)
    {
        return new BubblesMultiAutoCompleteTextView.SimpleBubbleModel(parcel);
    }

    public BubblesMultiAutoCompleteTextView.SimpleBubbleModel[] createArray(int i)
    {
        return new BubblesMultiAutoCompleteTextView.SimpleBubbleModel[i];
    }

    @Override
    public Object createFromParcel(Parcel source) {
        return createModel(source);
    }

    @Override
    public Object[] newArray(int size) {
        return createArray(size);
    }
}

/*
 * A Parcelable creator that rebuilds DurationPicker.SavedState from a Parcel and allocates arrays
 * of it. The untyped interface methods forward to the typed createState and createArray.
 */
package com.cisco.bce.widget;

import android.os.Parcel;
import android.os.Parcelable;

final class SavedStateCreator2 implements Parcelable.Creator
{
    public com.cisco.bce.widget.DurationPicker.SavedState createState(Parcel parcel)
    {
        return new com.cisco.bce.widget.DurationPicker.SavedState(parcel);
    }

    public com.cisco.bce.widget.DurationPicker.SavedState[] createArray(int i)
    {
        return new com.cisco.bce.widget.DurationPicker.SavedState[i];
    }

    @Override
    public Object createFromParcel(Parcel source) {
        return createState(source);
    }

    @Override
    public Object[] newArray(int size) {
        return createArray(size);
    }
}

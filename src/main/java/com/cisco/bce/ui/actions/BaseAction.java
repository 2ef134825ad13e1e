/*
 * Gives actions default Parcelable behaviour: no special contents, and a parcel holding the
 * Invokable's class, then its data, only when one is set.
 */
package com.cisco.bce.ui.actions;

import android.os.Parcel;

public abstract class BaseAction implements Action {
    
    private Invokable invokable;
    
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        if (invokable != null) {
            out.writeSerializable(invokable.getClass());
            out.writeParcelable(invokable,0);
        }
    }
    
}

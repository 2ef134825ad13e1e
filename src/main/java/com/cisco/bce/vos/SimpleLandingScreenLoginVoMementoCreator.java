/*
 * Rebuilds SimpleLandingScreenLoginVo$Memento objects from a Parcel for the Android Parcelable
 * mechanism.
 */
package com.cisco.bce.vos;

import android.os.Parcel;
import android.os.Parcelable;

final class SimpleLandingScreenLoginVoMementoCreator implements Parcelable.Creator {
    @Override
    public Object createFromParcel(Parcel parcel) { return newMemento(parcel); }
    @Override
    public Object[] newArray(int size) { return newMementoArray(size);}
    /**
     * createFromParcel and newArray delegate to these typed methods; the array returned has every
     * slot null.
     */
    public SimpleLandingScreenLoginVo$Memento newMemento(Parcel parcel) { return new SimpleLandingScreenLoginVo$Memento(parcel); }
    public SimpleLandingScreenLoginVo$Memento[] newMementoArray(int size) { return new SimpleLandingScreenLoginVo$Memento[size]; }

}

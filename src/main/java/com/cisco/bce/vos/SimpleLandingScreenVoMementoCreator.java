/*
 * Recreates SimpleLandingScreenVo$Memento instances from a Parcel for the Android Parcelable
 * machinery.
 */
package com.cisco.bce.vos;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Implements the raw Parcelable.Creator, so its overrides return Object and just forward to the
 * typed methods below.
 */
final class SimpleLandingScreenVoMementoCreator implements Parcelable.Creator {
    @Override
    public Object createFromParcel(Parcel parcel) { return newMemento(parcel); }
    @Override
    public Object[] newArray(int size) { return newMementoArray(size);}
    public SimpleLandingScreenVo$Memento newMemento(Parcel parcel) { return new SimpleLandingScreenVo$Memento(parcel); }
    public SimpleLandingScreenVo$Memento[] newMementoArray(int size) { return new SimpleLandingScreenVo$Memento[size]; }

}

/*
 * Turns a Parcel back into SimpleManageScreenVo$Memento objects for Android's Parcelable support.
 */
package com.cisco.bce.vos;

import android.os.Parcel;
import android.os.Parcelable;

final class SimpleManageScreenVoMementoCreator implements Parcelable.Creator  {
    @Override
    public Object createFromParcel(Parcel parcel) { return newMemento(parcel); }
    @Override
    public Object[] newArray(int size) { return newMementoArray(size);}
    public SimpleManageScreenVo$Memento newMemento(Parcel parcel) { return new SimpleManageScreenVo$Memento(parcel); }
    /**
     * Allocates an array of the requested size with every element null; nothing is read from a
     * Parcel here.
     */
    public SimpleManageScreenVo$Memento[] newMementoArray(int size) { return new SimpleManageScreenVo$Memento[size]; }

}

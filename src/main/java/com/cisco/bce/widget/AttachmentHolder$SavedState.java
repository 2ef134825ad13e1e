/*
 * Holds an attachment row's file name, size, flag bits and URI string alongside the parent view
 * state, so the row can be written to and rebuilt from a Parcel.
 */
package com.cisco.bce.widget;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

class AttachmentHolder$SavedState extends View.BaseSavedState {
    String fileName;
    long fileSize;
    int flags;
    final String uri;
    public static final Parcelable.Creator CREATOR = new AttachmentHolderSavedStateCreator();

    AttachmentHolder$SavedState(Parcelable superState, String fileName, long fileSize, int flags, String uri) {
        super(superState);
        this.fileName = fileName;
        this.fileSize = fileSize;
        this.flags = flags;
        this.uri = uri;

    }

    /**
     * Reads fields in exactly the order writeToParcel writes them, after the parent's own data;
     * changing one order without the other corrupts restored values.
     */
    public AttachmentHolder$SavedState(Parcel parcel) {
        super(parcel);
        this.fileName = parcel.readString();
        this.fileSize = parcel.readLong();
        this.flags = parcel.readInt();
        this.uri = parcel.readString();
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        super.writeToParcel(parcel, flags);
        parcel.writeString(fileName);
        parcel.writeLong(fileSize);
        // this.flags is needed because the flags parameter shadows the field.
        parcel.writeInt(this.flags);
        parcel.writeString(uri);
    }

}

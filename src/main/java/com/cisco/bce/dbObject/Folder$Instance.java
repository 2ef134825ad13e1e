package com.cisco.bce.dbObject;

import android.os.Parcel;

/**
 * NavigationElement wrapper around a Folder. setId picks the folder by its code, so getId and
 * getTitle throw until it is set to a known code.
 */
public class Folder$Instance implements IdData, NavigationElement {

    private Folder folder;

    @Override
    public void setId(long id) {
        folder = Folder.fromCode(id);
    }

    public Folder$Instance() {
    }

    @Override
    public long getId() {
        return folder.getCode();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String getTitle() {
        return folder.getLabel();
    }

    /**
     * Writes nothing, so a parcelled instance carries no state.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }
}

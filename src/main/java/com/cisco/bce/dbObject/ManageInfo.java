/*
 * Holds a name, an enabled flag, a token string and a last-updated time, and carries them across
 * parcels through writeToParcel and the Parcel constructor.
 */
package com.cisco.bce.dbObject;

import android.os.Parcel;
import android.os.Parcelable;

public class ManageInfo implements Parcelable {

    private String name;
    private boolean enabled;
    private String token;
    private long lastUpdated;

    public ManageInfo() {
    }

    public String getName() {
        return name;
    }

    /**
     * A copy constructor that copies each of the four fields through the source's getters. The two
     * strings end up as shared references.
     */
    public ManageInfo(ManageInfo manageInfo) {
        this.name = manageInfo.getName();
        this.enabled = manageInfo.isEnabled();
        this.token = manageInfo.getToken();
        this.lastUpdated = manageInfo.getLastUpdated();
    }

    public void setLastUpdated(long lastUpdated) {
        this.lastUpdated = lastUpdated;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Reads the fields in the order writeToParcel writes them. The boolean travels as an int, and
     * only 1 reads back as true.
     */
    public ManageInfo(Parcel in) {
        name = in.readString();
        enabled = in.readInt() == 1;
        token = in.readString();
        lastUpdated = in.readLong();
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public String getToken() {
        return token;
    }

    public long getLastUpdated() {
        return lastUpdated;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(name);
        out.writeInt(enabled ? 1 : 0);
        out.writeString(token);
        out.writeLong(lastUpdated);
    }

    /**
     * The raw Creator that rebuilds ManageInfo objects from parcels.
     */
    public static final Parcelable.Creator CREATOR = new ManageInfoCreator();
}

/*
 * Holds the manage screen's state and copies it to and from an Android Parcel so it can be stored
 * in a Bundle as one value. It has a subset of the landing mementos' fields, without message,
 * envelope, request, auth or error. Its parcel layout differs from theirs after
 * newConfigurationRequested.
 */
package com.cisco.bce.vos;

import android.os.Parcel;
import android.os.Parcelable;

import com.cisco.bce.dbObject.Account;
import com.cisco.bce.dbObject.Folder;
import com.cisco.bce.service.RequestStatus;
import com.cisco.bce.ui.LandingScreenState;
import com.cisco.bce.ui.transitions.Transition;

public class SimpleManageScreenVo$Memento implements Parcelable, MarkerVo
{
    /**
     * The owning VO's setters keep these as longs for the account id and the folder code; they are
     * 0 when unset or null.
     */
    public long accountId;
    public long folderId;
    public LandingScreenState screen;
    public String currentAlias;
    public boolean staleData;
    public String messagesQuery;
    public boolean restored;
    public Account account;
    public Folder folder;
    public boolean newConfigurationRequested;
    public boolean progressShown;
    public Transition transition;
    public RequestStatus service;
    /**
     * Android's Parcelable contract requires this field for rebuilding instances.
     */
    public static final Creator CREATOR;

    public SimpleManageScreenVo$Memento()
    {
    }

    /**
     * Reads in exactly the order writeToParcel writes; any change on one side must be mirrored on
     * the other.
     */
    public SimpleManageScreenVo$Memento(final Parcel in)
    {
        this.accountId = in.readLong();
        this.folderId = in.readLong();
        this.screen = (LandingScreenState)in.readSerializable();
        this.currentAlias = in.readString();
        // Any int other than 1 reads as false.
        this.staleData = (in.readInt() == 1);
        this.messagesQuery = in.readString();
        this.restored = (in.readInt() == 1);
        this.account = (Account)in.readParcelable(Account.class.getClassLoader());
        this.folder = (Folder)in.readSerializable();
        this.newConfigurationRequested = (in.readInt() == 1);
        this.progressShown = (in.readInt() == 1);

        // A null name means no transition was written; otherwise the named class supplies the
        // loader for the following Parcelable.
        final String className = in.readString();
        if (className != null) {
            try {
                this.transition = in.readParcelable(Class.forName(className).getClassLoader());
            } catch (ClassNotFoundException ex) {}
        }

        this.service = (RequestStatus)in.readSerializable();
    }

    public int describeContents()
    {
        return 0;
    }

    public void writeToParcel(final Parcel out, final int flags)
    {
        out.writeLong(this.accountId);
        out.writeLong(this.folderId);
        out.writeSerializable(this.screen);
        out.writeString(this.currentAlias);
        out.writeInt((int)(this.staleData ? 1 : 0));
        out.writeString(this.messagesQuery);
        out.writeInt((int)(this.restored ? 1 : 0));
        out.writeParcelable((Parcelable)this.account, 0);
        out.writeSerializable(this.folder);
        out.writeInt((int)(this.newConfigurationRequested ? 1 : 0));
        out.writeInt((int)(this.progressShown ? 1 : 0));
        // The class name precedes the object so the reader can load it; null marks no transition.
        if (this.transition != null) {
            out.writeString(this.transition.getClass().getName());
            out.writeParcelable((Parcelable)this.transition, 0);
        }
        else {
            out.writeString((String)null);
        }
        out.writeSerializable(this.service);
    }

    static {
        CREATOR = new SimpleManageScreenVoMementoCreator();
    }
}

/*
 * Carries the full state of SimpleLandingScreenVo, the same fields as the login memento plus
 * messagesQuery, and copies it to and from an Android Parcel so it can sit in a Bundle as one
 * value. It is stored under the class name of MarkerVo, which it implements. writeToParcel and the
 * Parcel constructor must stay in lockstep, field by field.
 */
package com.cisco.bce.vos;

import android.os.Parcel;
import android.os.Parcelable;

import com.cisco.bce.dbObject.Account;
import com.cisco.bce.dbObject.Folder;
import com.cisco.bce.dbObject.Message;
import com.cisco.bce.model.AndroidEnvelopeContent;
import com.cisco.bce.model.AndroidEnvelopeCover;
import com.cisco.bce.model.Auth;
import com.cisco.bce.model.Request;
import com.cisco.bce.service.RequestStatus;
import com.cisco.bce.ui.LandingScreenState;
import com.cisco.bce.ui.transitions.Transition;

public class SimpleLandingScreenVo$Memento implements Parcelable, MarkerVo
{
    /**
     * These longs hold the account id and the folder code. The owning VO's setters set them, and
     * set 0 when the object is null.
     */
    public long accountId;
    public long folderId;
    public LandingScreenState screen;
    public String currentAlias;
    public boolean staleData;
    /**
     * Sits between staleData and restored in the parcel order, so parcels from this class and from
     * the login memento cannot be read as each other.
     */
    public String messagesQuery;
    public boolean restored;
    public Account account;
    public Folder folder;
    public boolean newConfigurationRequested;
    public Message message;
    public AndroidEnvelopeCover envelopeCover;
    public AndroidEnvelopeContent envelopeContent;
    public Request request;
    public Auth auth;
    public boolean progressShown;
    public String error;
    public Transition transition;
    public RequestStatus service;
    /**
     * Required by Android's Parcelable contract to rebuild instances from a Parcel.
     */
    public static final Creator CREATOR;

    public SimpleLandingScreenVo$Memento()
    {
    }

    /**
     * Each read matches a write in writeToParcel at the same position; a missing or reordered read
     * shifts every field after it.
     */
    public SimpleLandingScreenVo$Memento(final Parcel in)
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
        this.message = (Message)in.readParcelable(Message.class.getClassLoader());
        this.envelopeCover = (AndroidEnvelopeCover)in.readParcelable(AndroidEnvelopeCover.class.getClassLoader());
        this.envelopeContent = (AndroidEnvelopeContent)in.readParcelable(AndroidEnvelopeContent.class.getClassLoader());
        this.request = (Request)in.readParcelable(Request.class.getClassLoader());
        this.auth = (Auth)in.readParcelable(Auth.class.getClassLoader());
        this.progressShown = (in.readInt() == 1);
        this.error = in.readString();

        // Null means no transition followed; otherwise the class name yields the loader for the
        // next Parcelable.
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
        out.writeParcelable((Parcelable)this.message, 0);
        out.writeParcelable((Parcelable)this.envelopeCover, 0);
        out.writeParcelable((Parcelable)this.envelopeContent, 0);
        out.writeParcelable((Parcelable)this.request, 0);
        out.writeParcelable((Parcelable)this.auth, 0);
        out.writeInt((int)(this.progressShown ? 1 : 0));
        out.writeString(this.error);
        // The class name goes first, then the object, so the reader can load it; a lone null
        // string marks no transition.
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
        CREATOR = new SimpleLandingScreenVoMementoCreator();
    }
}

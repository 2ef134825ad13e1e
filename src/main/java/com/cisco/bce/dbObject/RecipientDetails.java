/*
 * Holds per-recipient data for one message: lock state and comment, read and expiration times,
 * recipient address and type, and the related message's id, subject, email, sent time and
 * message-id string, plus the owning account id. RecipientDetailsCursor builds one from a database
 * row through these setters. Instances travel as parcels, whose write and read orders must stay
 * identical.
 */
package com.cisco.bce.dbObject;

import android.os.Parcel;
import android.os.Parcelable;

public class RecipientDetails implements IdData {

    /**
     * The database row id, exposed through getId and setId; the cursor fills it from the _id
     * column.
     */
    private long recordId;
    private long serverId;
    /**
     * The id of the related message row; the cursor fills it from the cres_id column.
     */
    private long messageId;
    private String email;
    private long sentTime;
    private String subject;
    private String rfcMessageId;
    private boolean flagged;
    /**
     * The cursor fills this from the bb_id column.
     */
    private long bbId;
    private String recipientEmail;
    /**
     * Serialized as an enum in parcels, and null if never set.
     */
    private RecipientType recipientType;
    private boolean locked;
    private long expirationTime;
    private long readTime;
    private String lockComment;
    private long accountId;

    public long getBbId() {
        return bbId;
    }

    @Override
    public void setId(long id) {
        this.recordId = id;
    }

    public void setRecipientType(RecipientType recipientType) {
        this.recipientType = recipientType;
    }

    public void setRfcMessageId(String rfcMessageId) {
        this.rfcMessageId = rfcMessageId;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    @Override
    public long getId() {
        return recordId;
    }

    public void setBbId(long bbId) {
        this.bbId = bbId;
    }

    public void setRecipientEmail(String recipientEmail) {
        this.recipientEmail = recipientEmail;
    }

    public String getRfcMessageId() {
        return rfcMessageId;
    }

    public void setExpirationTime(long expirationTime) {
        this.expirationTime = expirationTime;
    }

    public void setLockComment(String lockComment) {
        this.lockComment = lockComment;
    }

    public String getRecipientEmail() {
        return recipientEmail;
    }

    public void setReadTime(long readTime) {
        this.readTime = readTime;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public RecipientDetails() {
    }

    public RecipientType getRecipientType() {
        return recipientType;
    }

    /**
     * Reads all sixteen fields in the order writeToParcel writes them, ending with account id,
     * sent time, server id and message-id string. Reordering either side shifts every later field.
     */
    public RecipientDetails(Parcel in) {
        recordId = in.readLong();
        messageId = in.readLong();
        email = in.readString();
        subject = in.readString();
        // Booleans travel as ints, and only 1 reads back as true.
        flagged = in.readInt() == 1;
        bbId = in.readLong();
        recipientEmail = in.readString();
        // readSerializable returns the RecipientType that writeSerializable wrote, or null if null
        // was written.
        recipientType = (RecipientType) in.readSerializable();
        locked = in.readInt() == 1;
        expirationTime = in.readLong();
        readTime = in.readLong();
        lockComment = in.readString();
        accountId = in.readLong();
        sentTime = in.readLong();
        serverId = in.readLong();
        rfcMessageId = in.readString();
    }

    public void setMessageId(long messageId) {
        this.messageId = messageId;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeLong(recordId);
        out.writeLong(messageId);
        out.writeString(email);
        out.writeString(subject);
        out.writeInt(flagged ? 1 : 0);
        out.writeLong(bbId);
        out.writeString(recipientEmail);
        // Written as a Serializable so the enum round-trips. It must stay between recipientEmail
        // and locked to match the reader.
        out.writeSerializable(recipientType);
        out.writeInt(locked ? 1 : 0);
        out.writeLong(expirationTime);
        out.writeLong(readTime);
        out.writeString(lockComment);
        out.writeLong(accountId);
        out.writeLong(sentTime);
        out.writeLong(serverId);
        out.writeString(rfcMessageId);
    }

    public void setAccountId(long accountId) {
        this.accountId = accountId;
    }

    public boolean isLocked() {
        return locked;
    }

    public long getExpirationTime() {
        return expirationTime;
    }

    public void setSentTime(long sentTime) {
        this.sentTime=sentTime;
    }

    public long getReadTime() {
        return readTime;
    }

    public void setServerId(long serverId) {
        this.serverId = serverId;
    }

    public String getLockComment() {
        return lockComment;
    }

    public long getMessageId() {
        return messageId;
    }

    public String getEmail() {
        return email;
    }

    public String getSubject() {
        return subject;
    }

    public long getSentTime() {
        return sentTime;
    }

    /**
     * The raw Creator that rebuilds RecipientDetails objects from parcels.
     */
    public static final Parcelable.Creator CREATOR = new RecipientDetailsCreator();
}

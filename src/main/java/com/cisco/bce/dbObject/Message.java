/*
 * Holds one mail message: its owning account, ids, sender, to/cc/bcc recipient lists, subject,
 * file path, timestamps, read and encrypted flags, type, priority, status and folder. The folder
 * is kept as an int code and turned back into a Folder on each getFolder call. Messages move
 * between Android components as parcels, and fromBundle looks one up in a Bundle under this
 * class's fully qualified name. writeToParcel and the Parcel constructor must list all 23 fields
 * in the same order.
 */
package com.cisco.bce.dbObject;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.cisco.bce.model.SingleRecipient;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class Message implements IdData {

    private Account account;
    private long messageId;
    private int folderId;
    private String senderEmail;
    /**
     * Raw lists of SingleRecipient entries; the typed getters hand them out unchecked.
     */
    private List recipients;
    private List ccRecipients;
    private List bccRecipients;
    private String rfcMessageId;
    private String subject;
    private String filePath;
    private long sentTime;
    private long receivedTime;
    private boolean read;
    private int messageType;
    private int priority;
    private long expirationTime;
    private boolean encrypted;
    private long modifiedTime;
    private String summary;
    private String attachmentInfo;
    private long downloadedTime;
    private long lastSyncTime;
    private int status;

    /**
     * Starts all three recipient lists empty, so getRecipientsText and the list getters work
     * before any setter runs. folderId stays 0, so getFolder returns null until setFolder is
     * called.
     */
    public Message() {
        recipients = new ArrayList();
        ccRecipients = new ArrayList();
        bccRecipients = new ArrayList();
    }

    /**
     * Reads fields in the same order writeToParcel writes them. The recipient lists are refilled
     * using SingleRecipient's class loader so their elements can be recreated.
     */
    public Message(Parcel in) {
        recipients = new ArrayList();
        ccRecipients = new ArrayList();
        bccRecipients = new ArrayList();

        messageId = in.readLong();
        rfcMessageId = in.readString();
        // The account arrives as a nested parcelable, or null if null was written.
        account = in.readParcelable(Account.class.getClassLoader());
        filePath = in.readString();
        senderEmail = in.readString();
        subject = in.readString();
        recipients = new ArrayList();
        in.readList(recipients, SingleRecipient.class.getClassLoader());
        ccRecipients = new ArrayList();
        in.readList(ccRecipients, SingleRecipient.class.getClassLoader());
        bccRecipients = new ArrayList();
        in.readList(bccRecipients, SingleRecipient.class.getClassLoader());
        sentTime = in.readLong();
        receivedTime = in.readLong();
        expirationTime = in.readLong();
        // Booleans travel as ints, and only 1 reads back as true.
        read = in.readInt() == 1;
        messageType = in.readInt();
        priority = in.readInt();
        folderId = in.readInt();
        encrypted = in.readInt() == 1;
        modifiedTime = in.readLong();
        summary = in.readString();
        attachmentInfo = in.readString();
        downloadedTime = in.readLong();
        lastSyncTime = in.readLong();
        status = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeLong(messageId);
        out.writeString(rfcMessageId);
        out.writeParcelable(account, 0);
        out.writeString(filePath);
        out.writeString(senderEmail);
        out.writeString(subject);
        // writeList records each element's type so that readList can rebuild it, so every element
        // must be something Parcel.writeList can write.
        out.writeList(recipients);
        out.writeList(ccRecipients);
        out.writeList(bccRecipients);
        out.writeLong(sentTime);
        out.writeLong(receivedTime);
        out.writeLong(expirationTime);
        out.writeInt(read ? 1 : 0);
        out.writeInt(messageType);
        out.writeInt(priority);
        out.writeInt(folderId);
        out.writeInt(encrypted ? 1 : 0);
        out.writeLong(modifiedTime);
        out.writeString(summary);
        out.writeString(attachmentInfo);
        out.writeLong(downloadedTime);
        out.writeLong(lastSyncTime);
        out.writeInt(status);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The raw Creator that rebuilds a Message through the Parcel constructor.
     */
    public static final Parcelable.Creator CREATOR = new MessageCreator();

    public int getMessageType() {
        return messageType;
    }

    public void setMessageType(int messageType) {
        this.messageType = messageType;
    }

    @Override
    public void setId(long id) {
        this.messageId = id;
    }

    public void setAccount(Account account) {
        this.account = account;
    }

    public void setFolder(Folder folder) {
        // Stores the enum's long code narrowed to int, which the defined codes fit easily. A null
        // folder throws NullPointerException here.
        this.folderId = (int) folder.getCode();
    }

    public void setSenderEmail(String senderEmail) {
        this.senderEmail = senderEmail;
    }

    /**
     * Stores the caller's list itself, so later changes to that list show up in this message; the
     * cc and bcc setters behave the same way.
     */
    public void setRecipients(List recipients) {
        this.recipients = recipients;
    }

    public void setRead(boolean read) {
        this.read = read;
    }

    @Override
    public long getId() {
        return messageId;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public void setSentTime(long sentTime) {
        this.sentTime = sentTime;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public void setCcRecipients(List ccRecipients) {
        this.ccRecipients = ccRecipients;
    }

    public void setEncrypted(boolean encrypted) {
        this.encrypted = encrypted;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setReceivedTime(long receivedTime) {
        this.receivedTime = receivedTime;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public void setBccRecipients(List bccRecipients) {
        this.bccRecipients = bccRecipients;
    }

    public boolean isRead() {
        return read;
    }

    public String getSenderEmail() {
        return senderEmail;
    }

    public void setRfcMessageId(String rfcMessageId) {
        this.rfcMessageId = rfcMessageId;
    }

    public void setExpirationTime(long expirationTime) {
        this.expirationTime = expirationTime;
    }

    public String getSubject() {
        return subject;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public void setModifiedTime(long modifiedTime) {
        this.modifiedTime = modifiedTime;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setAttachmentInfo(String attachmentInfo) {
        this.attachmentInfo = attachmentInfo;
    }

    public void setDownloadedTime(long downloadedTime) {
        this.downloadedTime = downloadedTime;
    }

    public String getRfcMessageId() {
        return rfcMessageId;
    }

    public void setLastSyncTime(long lastSyncTime) {
        this.lastSyncTime = lastSyncTime;
    }

    public Folder getFolder() {
        // Recomputed on every call from the int code. A code with no matching constant, such as
        // the initial 0, yields null.
        return Folder.fromCode(folderId);
    }

    public Account getAccount() {
        return account;
    }

    public int getPriority() {
        return priority;
    }

    public List<SingleRecipient> getRecipients() {
        return recipients;
    }

    public List<SingleRecipient> getCcRecipients() {
        return ccRecipients;
    }

    public List<SingleRecipient> getBccRecipients() {
        return bccRecipients;
    }

    public long getSentTime() {
        return sentTime;
    }

    public long getReceivedTime() {
        return receivedTime;
    }

    public long getExpirationTime() {
        return expirationTime;
    }

    public boolean isEncrypted() {
        return encrypted;
    }

    /**
     * Joins the recipients' toString values and appends a comma after each one, including the
     * last. For example, recipients "a" and "b" give "a,b,", and an empty list gives "".
     */
    public String getRecipientsText() {
        StringBuilder result = new StringBuilder();
        Iterator<SingleRecipient> itr = recipients.iterator();
        while (itr.hasNext()) {
            SingleRecipient recipient = itr.next();
            result.append(recipient.toString());
            result.append(',');
        }
        return result.toString();
    }

    public long getModifiedTime() {
        return modifiedTime;
    }

    public long getDownloadedTime() {
        return downloadedTime;
    }

    public long getLastSyncTime() {
        return lastSyncTime;
    }

    public String getSummary() {
        return summary;
    }

    public String getAttachmentInfo() {
        return attachmentInfo;
    }

    public int getStatus() {
        return status;
    }

    public static Message fromBundle(Bundle bundle) {
        // Looks up the message under the class's fully qualified name. A missing entry yields a
        // new empty Message rather than null.
        Message result = bundle.getParcelable(Message.class.getName());
        return result != null ? result : new Message();
    }
}

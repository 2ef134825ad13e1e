/*
 * Describes one folder of an account: its id, the ids of its owning account and parent folder, its
 * name, message count, total size, last-modified time, depth and position. The full constructor
 * fills every field. The three-argument constructor leaves the id, depth and position at 0, to be
 * filled later by setters such as setId and setDepth. Instances move between components as parcels
 * through writeToParcel and the Parcel constructor.
 */
package com.cisco.bce.dbObject;

import android.os.Parcel;
import android.os.Parcelable;

public class AccountFolder implements IdData {

    private long folderId;
    private long accountId;
    private long parentId;
    private String name;
    private long messageCount = 0;
    private long totalSize = 0;
    private long lastModified = 0;
    private int depth;
    private int position;

    /**
     * parentId and messageCount arrive as int and widen to long when stored in the fields.
     */
    public AccountFolder(long id, long accountId, int parentId, String name,
                         int messageCount, long totalSize, long lastModified, int depth, int position)
    {
        this.folderId = id;
        this.accountId = accountId;
        this.parentId = parentId;
        this.name = name;
        this.messageCount = messageCount;
        this.totalSize = totalSize;
        this.lastModified = lastModified;
        this.depth = depth;
        this.position = position;
    }

    /**
     * The message count, total size and last-modified time start at 0 from their field
     * initializers, and folderId stays 0 until setId is called.
     */
    public AccountFolder(long accountId, long parentId, String name) {
        this.accountId = accountId;
        this.parentId = parentId;
        this.name = name;
    }

    public long getAccountId() {
        return accountId;
    }

    public void setDepth(int depth) {
        this.depth = depth;
    }

    @Override
    public void setId(long id) {
        this.folderId = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public long getId() {
        return folderId;
    }

    public void setMessageCount(long messageCount) {
        this.messageCount = messageCount;
    }

    public long getParentId() {
        return parentId;
    }

    public void setLastModified(long lastModified) {
        this.lastModified = lastModified;
    }

    public String getName() {
        return name;
    }

    public void setTotalSize(long totalSize) {
        this.totalSize = totalSize;
    }

    public long getMessageCount() {
        return messageCount;
    }

    public long getLastModified() {
        return lastModified;
    }

    public long getTotalSize() {
        return totalSize;
    }

    public int getDepth() {
        return depth;
    }

    /**
     * Reads id, account id, parent id, name, message count, last modified, depth and position in
     * the same order writeToParcel writes them. The two methods must change together.
     */
    public AccountFolder(Parcel in) {
        folderId = in.readLong();
        accountId = in.readLong();
        parentId = in.readLong();
        name = in.readString();
        messageCount = in.readLong();
        lastModified = in.readLong();
        depth = in.readInt();
        position = in.readInt();
    }

    /**
     * Each value here has a matching read in the Parcel constructor, in the same position.
     */
    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeLong(folderId);
        out.writeLong(accountId);
        out.writeLong(parentId);
        out.writeString(name);
        out.writeLong(messageCount);
        out.writeLong(lastModified);
        out.writeInt(depth);
        out.writeInt(position);
    }

    public int getPosition() {
        return position;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The raw Creator that rebuilds AccountFolder objects from parcels.
     */
    public static final Parcelable.Creator CREATOR = new AccountFolderCreator();

    /**
     * Equality rests on folderId alone; hashCode follows it.
     */
    @Override
    public boolean equals(Object obj) {
        return obj instanceof AccountFolder
                && folderId == ((AccountFolder) obj).getId();
    }

    @Override
    public int hashCode() {
        // Uses the same XOR folding of the long id as Account; for example, folderId 7 hashes to
        // 7.
        return (int) (folderId ^ (folderId >>> 32));
    }
}

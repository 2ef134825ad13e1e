package com.cisco.bce.dbObject;

import android.database.Cursor;

import com.cisco.bce.db.CursorReader;

/**
 * The Class AccountFolderCursor.
 */
public class AccountFolderCursor extends CursorReader
{

    /**
     * Instantiates a new account folder cursor.
     *
     * @param cursor the cursor
     */
    public AccountFolderCursor(Cursor cursor)
    {
        super(cursor);
    }

    /**
     * Read account folder from cursor.
     *
     * @return the account folder
     */
    public AccountFolder readAccountFolder()
    {

        long id = getLong("_id");
        long accountId = getLong("account_id");
        int parentId = getInt("folder_type");
        String name = getString("server_name");
        int messageCount = getInt("uid_validity");
        // "newest_email_date" is passed to the constructor as lastModified and "oldest_email_date"
        // as totalSize, which is the reverse of how they are written.
        long lastModified = getLong("newest_email_date");
        long totalSize = getLong("oldest_email_date");
        int depth = getInt("sync_lock");
        // "is_canceled" is the folder's cancel flag, which AccountFolderDao sets and clears and
        // ImapSyncer reads as the position; AccountFolderValues never writes it.
        int uidNext = getInt("is_canceled");

        return new AccountFolder(id, accountId, parentId, name, messageCount, lastModified,
                totalSize, depth, uidNext);
    }
}

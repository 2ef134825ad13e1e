/*
 * Copies an AccountFolder into ContentValues, keyed by the column names that AccountFolderCursor
 * reads back, with int fields widened to Long except the "sync_lock" depth.
 */
package com.cisco.bce.dbObject;

import android.content.ContentValues;

public class AccountFolderValues {

    /**
     * Fill account folder values.
     *
     * @param values the values
     * @param folder the folder
     */
    public static void fillAccountFolderValues(ContentValues values, AccountFolder folder) {

        // An id of 0 marks a folder with no row yet, so "_id" is left out of the values entirely
        // rather than written as 0.
        if (folder.getId() != 0L) {
            values.put("_id", Long.valueOf(folder.getId()));
        }

        values.put("account_id", Long.valueOf(folder.getAccountId()));
        values.put("folder_type", Long.valueOf(folder.getParentId()));
        values.put("server_name", folder.getName());
        values.put("uid_validity", Long.valueOf(folder.getMessageCount()));
        values.put("newest_email_date", Long.valueOf(folder.getTotalSize()));
        values.put("oldest_email_date", Long.valueOf(folder.getLastModified()));
        values.put("sync_lock", Integer.valueOf(folder.getDepth()));
    }
}

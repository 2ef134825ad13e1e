/*
 * Converts recipient data to and from database rows. toContentValues turns a RecipientInfo and its
 * message into column values for insertion. toRecipientDetails reads the cursor's current row back
 * into a RecipientDetails through the CursorReader getters.
 */
package com.cisco.bce.dbObject;

import android.content.ContentValues;
import android.database.Cursor;

import com.cisco.bce.db.CursorReader;
import com.norsarix.keyserver.info.RecipientInfo;

public class RecipientDetailsCursor extends CursorReader {
    public RecipientDetailsCursor(Cursor cursor) {
        super(cursor);
    }

    public static ContentValues toContentValues(RecipientInfo r, Message message, int accountId)
    {
        ContentValues values = new ContentValues();
        // The id parameter's string form goes through Long.parseLong, so non-numeric text throws
        // NumberFormatException.
        values.put("bb_id", Long.parseLong(r.getParameters().get("id").toString()));
        // Links the row to the message through the message's id.
        values.put("cres_id", message.getId());
        values.put("recipient_email", r.getTo());
        values.put("recipient_type",
                r.getParameters().get("recipientType").toString());
        // A value of -1 from getLastOpenDate is stored as 0, and any other value is kept; the
        // expiry date below is handled the same way.
        values.put("read_time_stamp", r.getLastOpenDate() != -1
                ? r.getLastOpenDate() : 0);
        values.put("is_lock", r.isSigned() ? 1 : 0);
        // A null status message is stored as "", keeping the column non-null.
        values.put("lock_comment", r.getStatusMessage() != null
                ? r.getStatusMessage() : "");
        values.put("expiration_time_stamp", r.getExpiryDate() != -1
                ? r.getExpiryDate() : 0);
        // server_id comes from the createDate parameter, parsed as a long.
        values.put("server_id", Long.parseLong(
                r.getParameters().get("createDate").toString()));
        return values;
    }

    public RecipientDetails toRecipientDetails() {
        RecipientDetails recipient = new RecipientDetails();
        recipient.setMessageId(getLong("cres_id"));
        recipient.setBbId(getLong("bb_id"));
        recipient.setRecipientEmail(getString("recipient_email"));
        // The type is read back with getInt and mapped through RecipientType.fromValue, while
        // toContentValues stores the parameter's text form.
        recipient.setRecipientType(RecipientType.fromValue(
                getInt("recipient_type")));
        recipient.setLocked(getInt("is_lock") == 1);
        recipient.setExpirationTime(getLong("expiration_time_stamp"));
        recipient.setReadTime(getLong("read_time_stamp"));
        recipient.setLockComment(getString("lock_comment"));
        recipient.setId(getLong("_id"));
        recipient.setServerId(getLong("server_id"));
        // The remaining columns, from account_id through message_id, are read with the OrDefault
        // and OrNull variants of the CursorReader getters.
        recipient.setAccountId(getLongOrDefault("account_id"));
        recipient.setSubject(getStringOrNull("subject"));
        recipient.setEmail(getStringOrNull("email"));
        recipient.setSentTime(getLongOrDefault("sent_time_stamp"));
        recipient.setRfcMessageId(getStringOrNull("message_id"));
        return recipient;
    }
}

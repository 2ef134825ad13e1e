/*
 * Reads and writes per-account recipient tables named recipient_details_ plus a label, each row
 * tying a recipient address and type to a message in the matching messages table. Most reads join
 * the recipient table to messages_<accountId> on cres_id and to accounts, keep only rows whose
 * message_type is the MANAGE folder code, and sort newest first. listRecipients builds a page with
 * queryPage, then uses fetchRecipients to grow or trim it at the edges so a message's recipients
 * are less often split across pages. groupByMessage turns such a flat, message-ordered list into
 * per-message groups. createTable and dropTable manage each table's lifetime, and copyRecipients
 * moves rows between suffixed tables.
 */
package com.cisco.bce.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.cisco.bce.db.label.AccountIdLabel;
import com.cisco.bce.db.label.EmptyLabel;
import com.cisco.bce.db.label.LabelSource;
import com.cisco.bce.dbObject.Account;
import com.cisco.bce.dbObject.Folder;
import com.cisco.bce.dbObject.IdData;
import com.cisco.bce.dbObject.RecipientDetails;
import com.cisco.bce.dbObject.RecipientDetailsComparator;
import com.cisco.bce.dbObject.RecipientDetailsCursor;
import com.cisco.bce.dbObject.RecipientDetailsValues;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class RecipientDetailsDao extends BaseDao {

    public RecipientDetailsDao(SQLiteDatabase database) {
        super(database);
    }

    // selectMode: 1 selects by recipient ids, 2 selects by cres id
    private Cursor queryRecipients(long accountId,
        int selectMode, long cresId, String recipientIds, boolean onlyManage, String qryWhere) {

        // The SQL is built by concatenation: the account id, cres id and recipientIds are inserted
        // unquoted, so they must already be numeric text. The result holds every recipient column
        // plus the account id, email, message_id, subject and sent time.
        StringBuilder sb = new StringBuilder();
        sb.append("SELECT recipient_details_" + accountId + ".* ,");
        sb.append("accounts._id AS account_id,");
        sb.append("accounts.email,messages_" + accountId + ".message_id,");
        sb.append("messages_" + accountId + ".subject,");
        sb.append("messages_" + accountId + ".sent_time_stamp");
        sb.append(" FROM " + "recipient_details_" + accountId);
        sb.append(" INNER JOIN messages_" + accountId + " ON recipient_details_"
            + accountId + ".cres_id=messages_" + accountId + "._id");
        sb.append(" INNER JOIN accounts ON" + " accounts._id='" + accountId + "'");

        StringBuilder where = new StringBuilder();
        // A selectMode other than 1 or 2 adds no row filter, leaving only the MANAGE clause and
        // the optional clauses.
        switch(selectMode) {
        case 2: {
            where.append(" WHERE cres_id=" + cresId);
            break;
        }
        case 1: {
            where.append(" WHERE recipient_details_" + accountId + "._id IN (" + recipientIds + ")");
            break;
        }
        }
        if (onlyManage) {
            if (where.length() == 0)
                where.append(" WHERE ");
            else
                where.append(" AND ");
            where.append("file_path <> ''");
        }
        // The message_type clause is always added, so where is never empty after it and qryWhere
        // is always joined with AND. Example: queryByCresId(5, 42) yields WHERE cres_id=42 AND
        // file_path <> '' AND message_type='<MANAGE code>' ORDER BY sent_time_stamp DESC.
        if (where.length() == 0)
            where.append(" WHERE ");
        else
            where.append(" AND ");
        where.append("message_type='" + Folder.MANAGE.getCode() + "'");
        if (!TextUtils.isEmpty(qryWhere)) {
            if (where.length() == 0)
                where.append(" WHERE ");
            else
                where.append(" AND ");
            where.append("(" + qryWhere + ")");
        }
        sb.append(where).append(" ORDER BY sent_time_stamp DESC");

        // The cursor is returned open and the caller must close it.
        return database.rawQuery(sb.toString(), null);
    }

    /**
     * pageIndex is 1-based: pageIndex 3 with numPage 20 gives LIMIT 20 OFFSET 40. Rows are
     * converted to RecipientDetails before the cursor is closed.
     */
    private List queryPage(long accountId, int pageIndex, int numPage, boolean onlyManage, String keyword, long secureServerId) {
        Cursor c = null;
        StringBuilder sb = new StringBuilder();
        sb.append("SELECT recipient_details_" + accountId + ".*, ");
        sb.append("accounts._id AS account_id,");
        sb.append("accounts.email,messages_" + accountId + ".message_id,");
        sb.append("messages_" + accountId + ".subject,");
        sb.append("messages_" + accountId + ".sent_time_stamp");
        sb.append(" FROM " + "recipient_details_" + accountId);
        sb.append(" INNER JOIN messages_" + accountId + " ON recipient_details_"
            + accountId + ".cres_id=messages_" + accountId + "._id");
        sb.append(" INNER JOIN accounts ON accounts._id='" + accountId + "'");
        sb.append(" WHERE account_id='" + accountId+"'");
        if (onlyManage) {
            sb.append(" AND file_path<>''");
        }
        sb.append(" AND message_type='" + Folder.MANAGE.getCode() + "'");
        sb.append(" AND secure_server_id='" + secureServerId + "'");
        // The keyword matches anywhere in the three recipient lists or the subject.
        // sqlEscapeString quotes it, so a quote inside it cannot end the literal, while % and _
        // inside it still act as LIKE wildcards.
        if (keyword != null && !TextUtils.isEmpty(keyword))  {
            sb.append(" AND (");
            sb.append("to_recipients LIKE " +
                DatabaseUtils.sqlEscapeString("%" + keyword + "%"));
            sb.append(" OR cc_recipients LIKE " +
                DatabaseUtils.sqlEscapeString("%" + keyword + "%"));
            sb.append(" OR bcc_recipients LIKE " +
                DatabaseUtils.sqlEscapeString("%" + keyword + "%"));
            sb.append(" OR subject LIKE " +
                DatabaseUtils.sqlEscapeString("%" + keyword + "%"));
            sb.append(")");
        }
        sb.append(" ORDER BY sent_time_stamp DESC")
                .append(" LIMIT " + numPage)
                .append(" OFFSET " + (pageIndex-1)*numPage);

        List list = new ArrayList();
        try {
            c = database.rawQuery(sb.toString(), null);
            while (c.moveToNext()) {
                list.add(new RecipientDetailsCursor(c).toRecipientDetails());
            }
        }
        finally {
            if (c != null)
                c.close();
        }
        return list;
    }

    /**
     * Returns the highest server_id among recipient rows whose message exists. The SecureAccounts
     * join matches on SecureAccounts._id equal to accountId, so without such a row MAX runs over
     * nothing and yields a NULL that is then read with getInt.
     */
    public int maxServerId(long accountId) {
        Cursor c = null;
        StringBuilder sb = new StringBuilder();
        sb.append("SELECT MAX(recipient_details_" + accountId + ".server_id)");
        sb.append(" FROM " + "recipient_details_" + accountId);
        sb.append(" INNER JOIN messages_" + accountId + " ON recipient_details_"
            + accountId + ".cres_id=messages_" + accountId + "._id");
        sb.append(" INNER JOIN SecureAccounts ON SecureAccounts._id='" + accountId + "'");
        sb.append(" ORDER BY sent_time_stamp DESC");

        int nRet = 0;
        try {
            c = database.rawQuery(sb.toString(), null);
            if (c.moveToNext()) {
                nRet = c.getInt(0);
            }
        }
        finally {
            if (c != null)
                c.close();
        }

        return nRet;
    }

    /**
     * Counts rows under the MANAGE filter, the optional file_path filter and the same keyword
     * matching as queryPage, with no LIMIT or OFFSET.
     */
    public int countRecipients(long accountId, boolean onlyManage, String keyword, long secureServerId) {
        Cursor c = null;
        StringBuilder sb = new StringBuilder();
        sb.append("SELECT COUNT(recipient_details_" + accountId + "._id)");
        sb.append(" FROM " + "recipient_details_" + accountId);
        sb.append(" INNER JOIN messages_" + accountId + " ON recipient_details_"
            + accountId + ".cres_id=messages_" + accountId + "._id");
        sb.append(" INNER JOIN accounts ON accounts._id='" + accountId + "'");

        StringBuilder where = new StringBuilder();
        // where is always empty at this point, so onlyManage opens it with WHERE.
        if (onlyManage) {
            where.append(" WHERE ");
            where.append("file_path <> ''");
        }
        if (where.length() == 0)
            where.append(" WHERE ");
        else
            where.append(" AND ");
        where.append("message_type='" + Folder.MANAGE.getCode() + "'");
        // the server condition becomes part of the accounts join
        sb.append(" AND secure_server_id='" + secureServerId + "'");
        if (!TextUtils.isEmpty(keyword)) {
            if (where.length() == 0)
                where.append(" WHERE ");
            else
                where.append(" AND ");
            where.append("(");
            where.append("to_recipients LIKE " +
                DatabaseUtils.sqlEscapeString("%" + keyword + "%"));
            where.append(" OR cc_recipients LIKE " +
                DatabaseUtils.sqlEscapeString("%" + keyword + "%"));
            where.append(" OR bcc_recipients LIKE " +
                DatabaseUtils.sqlEscapeString("%" + keyword + "%"));
            where.append(" OR subject LIKE " +
                DatabaseUtils.sqlEscapeString("%" + keyword + "%"));
            where.append(")");
        }
        sb.append(where);

        // COUNT returns exactly one row even when nothing matches, so moveToFirst succeeds and an
        // empty result reads as 0.
        int count = 0;
        try {
            c = database.rawQuery(sb.toString(), null);
            if (c.moveToFirst()) {
                count = c.getInt(0);
            }
        }
        finally {
            if (c != null)
                c.close();
        }
        return count;
    }

    /**
     * Returns the number of rows changed; a null where updates every row in the account's table.
     */
    public long updateRecipients(long accountId, ContentValues values, String where, String[] whereArgs) {
        return database.update("recipient_details_" + accountId, values, where, whereArgs);
    }

    /**
     * The target name comes from the same label rule as createTable, so strSuffix must match the
     * suffix used when the table was created. Returns the new row id, or -1 when the insert fails.
     */
    public long insertRecipients(Account account, String strSuffix, ContentValues values) {
        String tableName = getTableName(new AccountIdLabel(account, strSuffix));
        return database.insert(tableName, null, values);
    }


    /**
     * Casts to RecipientDetails, so any other IdData throws ClassCastException.
     */
    @Override
    public ContentValues toContentValues(IdData data) {
        return toContentValues((RecipientDetails) data);
    }

    public ContentValues toContentValues(RecipientDetails recipient) {
        ContentValues v = new ContentValues();
        RecipientDetailsValues.fillRecipientDetailsValues(v, recipient);
        return v;
    }


    /**
     * Only rows with a non-empty file_path; queryByCresIdAll runs the same query without that
     * filter.
     */
    public Cursor queryByCresId(long accountId, long cresId) {
        return queryRecipients(accountId, 2, cresId,null,true,null);
    }

    /**
     * recipientIds goes into IN (...) as given, for example "3,8,15"; file_path is not filtered.
     */
    public Cursor queryByIds(long accountId, String recipientIds) {
        return queryRecipients(accountId, 1, 0,recipientIds,false,null);
    }

    /**
     * The unique key (recipient_email, cres_id, recipient_type) allows at most one match, so only
     * the first row is read; null when none matches. The quoted email and the type become the
     * extra clause of queryRecipients.
     */
    public RecipientDetails findRecipient(long accountId,
        String recipientEmail, long cresId, int recipientType) {
        Cursor cursor = null;
        try {
            String where = "recipient_email=" + DatabaseUtils.sqlEscapeString(recipientEmail) +
                " AND recipient_type = '" + recipientType + "'";
            cursor = queryRecipients(accountId, 2, cresId,null,false,where);
            if (cursor.moveToNext()) {
                return new RecipientDetailsCursor(cursor).toRecipientDetails();
            }
        }
        finally {
            if (cursor != null)
                cursor.close();
        }
        return null;
    }

    /**
     * Every recipient table is partitioned by label; a null label or EmptyLabel has no partition
     * and is rejected.
     */
    @Override
    public String getTableName(LabelSource label) {
        if (label == null || label instanceof EmptyLabel)
            throw new IllegalArgumentException("Requires partitioning criteria");

        return "recipient_details_" + label.getText();
    }

    /**
     * Paging counts recipients, not messages, so rows of one message can straddle a page edge.
     * This method patches both edges of the page, and the result can hold more or fewer than
     * numPage rows.
     */
    public List listRecipients(long accountId, int pageIndex, int numPage, boolean onlyManage, String keyword, long secureServerId) {
        List recipientList = queryPage(accountId, pageIndex, numPage, onlyManage, keyword, secureServerId);

        if (!recipientList.isEmpty()) {
            RecipientDetails recipient = (RecipientDetails) recipientList.get(recipientList.size()-1);
            long messageId = recipient.getMessageId();
            // Walks back from the end while the message id matches, so lastCnt is the length of
            // the trailing run, at least 1.
            int i = recipientList.size()-1, lastCnt = 0;
            while (i >= 0 && ((RecipientDetails) recipientList.get(i)).getMessageId() == messageId) {
                i--; lastCnt++;
            }
            // fetchRecipients selects by cres id, so the message id read from the row is used as
            // the cres id.
            List lastMsgDetails = fetchRecipients(accountId, messageId, onlyManage, keyword);
            // The tail is replaced by the full message when fewer than numPage/2 rows (integer
            // division) are missing. With numPage 20, a full page ending in 3 of a message's 10
            // recipients lacks 7 < 10: the 3 are removed and all 10 appended, giving 27 rows. A
            // message with 15 recipients lacks 12 and is left cut.
            if (lastMsgDetails.size() != lastCnt && lastMsgDetails.size()-lastCnt < numPage/2) {
                for (i = 0; i < lastCnt; i++) {
                    recipientList.remove(recipientList.size()-1);
                }
                for (int j = 0; j < lastMsgDetails.size(); j++) {
                    recipientList.add(lastMsgDetails.get(j));
                }
            }

            // The leading run is counted the same way from the front.
            recipient = (RecipientDetails) recipientList.get(0);
            messageId = recipient.getMessageId();
            i = 0; int firstCnt = 0;
            while (i < recipientList.size() && ((RecipientDetails) recipientList.get(i)).getMessageId() == messageId) {
                i++; firstCnt++;
            }
            List firstMsgDetails = fetchRecipients(accountId, messageId, onlyManage, keyword);
            // An incomplete first message with fewer than numPage/2 rows here is dropped from the
            // page. With numPage 20, 4 leading rows of a 10-recipient message are removed. A page
            // holding only such a message can end up empty.
            if (firstMsgDetails.size() != firstCnt && firstCnt < numPage/2) {
                for (i = 0; i < firstCnt; i++) {
                    recipientList.remove(0);
                }
            }
        }

        return recipientList;
    }

    /**
     * Returns all recipients of one message, newest first, from a cursor that is closed before
     * returning; onlyManage keeps only rows with a file path.
     */
    public List fetchRecipients(long accountId, long messageId, boolean onlyManage, String keyword) {
        Cursor cursor = null;
        List recipients = new ArrayList();
        try {
            if (onlyManage) {
                cursor = queryByCresId(accountId, messageId);
            }
            else {
                cursor = queryByCresIdAll(accountId, messageId);
            }
            while (cursor.moveToNext()) {
                recipients.add(new RecipientDetailsCursor(cursor).toRecipientDetails());
            }
        }
        finally {
            if (cursor != null)
                cursor.close();
        }

        return recipients;
    }

    /**
     * Reads from the cursor's current position to its end and leaves it open; a fresh cursor
     * yields every row.
     */
    public List readRecipients(Cursor cursor) {
        List recipients = new ArrayList();
        while (cursor.moveToNext()) {
            recipients.add(new RecipientDetailsCursor(cursor).toRecipientDetails());
        }
        return recipients;
    }

    /**
     * The label is not used; rows are read the same way for every partition.
     */
    @Override
    public List parseCursor(Cursor cursor, LabelSource label) {
        return readRecipients(cursor);
    }

    /**
     * Splits runs of consecutive rows that share a message id, so the input must already be
     * ordered by message: ids 7,7,9,7 give three groups, [7,7], [9] and [7]. Each group is sorted
     * with RecipientDetailsComparator before it is added. Null or empty input gives an empty list.
     */
    public List groupByMessage(List allRecipients) {
        List msgList = new ArrayList();
        if (allRecipients == null || allRecipients.isEmpty())
            return msgList;

        List recipientGroup = null;
        RecipientDetailsComparator comparator = new RecipientDetailsComparator();
        for (int i=0;i<allRecipients.size(); i++) {
            if (i == 0 || ((RecipientDetails) allRecipients.get(i-1)).getMessageId() != ((RecipientDetails) allRecipients.get(i)).getMessageId()) {
                if (recipientGroup != null) {
                    Collections.sort(recipientGroup, comparator);
                    msgList.add(recipientGroup);
                }
                recipientGroup = new ArrayList();
            }

            recipientGroup.add(allRecipients.get(i));
        }

        // The final run has no later id change to flush it, so it is added here.
        if (recipientGroup != null) {
            Collections.sort(recipientGroup, comparator);
            msgList.add(recipientGroup);
        }

        return msgList;
    }



    /**
     * An empty suffix creates the account's base table.
     */
    public void createTable(Account account) {
        createTable(account, "");
    }

    public void createTable(Account account, String strSuffix) {
        String tableName = getTableName(new AccountIdLabel(account, strSuffix));
        // cres_id references messages_<account id><suffix> with ON DELETE CASCADE, so deleting a
        // message also deletes its recipient rows while foreign keys are on for the connection. ON
        // CONFLICT REPLACE means saving the same email, message and type again replaces the old
        // row.
        String createTable =
                "CREATE TABLE IF NOT EXISTS " + tableName + " (" +
                        "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                        "bb_id INTEGER NOT NULL, " +
                        "cres_id INTEGER NOT NULL REFERENCES messages_" + account.getId() + strSuffix + " ON DELETE CASCADE, " +
                        "recipient_email TEXT NOT NULL, " +
                        "recipient_type INTEGER NOT NULL, " +
                        "read_time_stamp INTEGER NOT NULL DEFAULT '0', " +
                        "is_lock INTEGER NOT NULL DEFAULT '0', " +
                        "lock_comment TEXT NOT NULL DEFAULT '', " +
                        "expiration_time_stamp INTEGER NOT NULL DEFAULT '0', " +
                        "server_id INTEGER NOT NULL DEFAULT '0', " +
                        "UNIQUE (recipient_email,cres_id,recipient_type) ON CONFLICT REPLACE)";

        database.execSQL(createTable);
    }

    /**
     * Reads every row of the source table and saves it under the destination label with its id
     * reset to 0. The destination's cres_id must point at a row in messages_<account
     * id><dstSuffix>, so when foreign keys are enforced that table needs the same messages.
     */
    public void copyRecipients(Account account, String srcSuffix, String dstSuffix) {
        List recipients = queryList(null, null, new AccountIdLabel(account, srcSuffix));
        for (int i=0;i<recipients.size();i++) {
            RecipientDetails recipient = (RecipientDetails) recipients.get(i);
            recipient.setId(0L);
            save(recipient, new AccountIdLabel(account, dstSuffix));
        }
    }

    public Cursor queryByCresIdAll(long accountId, long cresId)
    {
        return queryRecipients(accountId, 2, cresId,null,false,null);
    }

    public void dropTable(Account account) {
        dropTable(account, "");
    }

    /**
     * IF EXISTS makes dropping an absent table a no-op.
     */
    public void dropTable(Account account, String strSuffix) {
        String dropTable = "DROP TABLE IF EXISTS " + getTableName(new AccountIdLabel(account, strSuffix));
        database.execSQL(dropTable);
    }
}

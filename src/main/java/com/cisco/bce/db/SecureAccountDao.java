/*
 * Reads and writes rows of the single SecureAccounts table, which holds at most one row per
 * account and server, and converts rows through SecureAccountCursor and SecureAccountValues. Every
 * lookup goes through querySecure with bound ? arguments. Single-row lookups hand their cursor to
 * readFirst, which closes it, and listByAccount closes its own, while readAccounts and parseCursor
 * leave closing to the caller.
 */
package com.cisco.bce.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.cisco.bce.db.label.LabelSource;
import com.cisco.bce.dbObject.IdData;
import com.cisco.bce.dbObject.SecureAccount;
import com.cisco.bce.dbObject.SecureAccountCursor;
import com.cisco.bce.dbObject.SecureAccountValues;

import java.util.ArrayList;
import java.util.List;

public class SecureAccountDao extends BaseDao {

    public SecureAccountDao(SQLiteDatabase database) {
        super(database);
    }

    /**
     * Selects all columns with no ordering, so list order is whatever SQLite returns; the cursor
     * is returned open.
     */
    private Cursor querySecure(String selection, String[] selectionArgs) {
        return database.query("SecureAccounts", null, selection, selectionArgs,
                null, null, null);
    }

    /**
     * Starts from the first row whatever the cursor's position, unlike readAccounts, which
     * continues from wherever the cursor is.
     */
    private List readAccountList(Cursor cursor) {
        List list = new ArrayList();
        if (cursor.moveToFirst()) {
            do {
                list.add(new SecureAccountCursor(cursor).readSecureAccount());
            } while (cursor.moveToNext());
        }
        return list;
    }


    /**
     * Casts to SecureAccount, so any other IdData throws ClassCastException.
     */
    @Override
    public ContentValues toContentValues(IdData data) {
        return toContentValues((SecureAccount) data);
    }

    public ContentValues toContentValues(SecureAccount secureAccount) {
        ContentValues v = new ContentValues();
        SecureAccountValues.fillSecureAccountValues(v, secureAccount);
        return v;
    }

    /**
     * This cursor is closed after use.
     */
    public SecureAccount findById(long id) {
        return readFirst(querySecure("_id = ?", new String[] {String.valueOf(id)}));
    }

    /**
     * SecureAccounts is unique on (account_id, server), so at most one row matches; null when none
     * does.
     */
    public SecureAccount findByAccountAndServer(long accountId, String serverType) {
        return readFirst(querySecure("account_id = ? AND server = ?",
                new String[] {String.valueOf(accountId), serverType}));
    }

    /** The first row's secure account, or null when there is none; the cursor is closed. */
    private static SecureAccount readFirst(Cursor c) {
        try {
            if (c.moveToFirst()) {
                return new SecureAccountCursor(c).readSecureAccount();
            }
            return null;
        } finally {
            c.close();
        }
    }

    public String tableName() {
        return "SecureAccounts";
    }


    /**
     * The label is ignored, since all secure accounts share one table.
     */
    @Override
    public String getTableName(LabelSource label) {
        return tableName();
    }

    /**
     * Reads from the current position to the end and does not close c.
     */
    public List readAccounts(Cursor c) {
        List accounts = new ArrayList();
        while (c.moveToNext()) {
            accounts.add(new SecureAccountCursor(c).readSecureAccount());
        }
        return accounts;
    }

    @Override
    public List parseCursor(Cursor cursor, LabelSource label) {
        return readAccounts(cursor);
    }

    /**
     * The cursor is closed in finally, even if reading a row throws.
     */
    public List listByAccount(long accountId) {
        String selection = "account_id = ?";
        String[] selectionArgs = new String[] {String.valueOf(accountId)};

        Cursor c = null;
        try {
            c = querySecure(selection, selectionArgs);
            return readAccountList(c);
        } finally {
            if (c != null)
                c.close();
        }
    }

    /**
     * Removes every secure account of that account; the count of deleted rows is discarded.
     */
    public void deleteByAccount(long accountId) {
        String deleteWhere = "account_id = ?";
        String[] whereArgs = new String[]{String.valueOf(accountId)};
        database.delete("SecureAccounts", deleteWhere, whereArgs);
    }
}

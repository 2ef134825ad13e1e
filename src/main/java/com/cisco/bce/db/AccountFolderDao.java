/*
 * Gives access to the "AccountFolder" table, one row per account and folder type. It loads rows as
 * AccountFolder objects and counts rows whose sync_lock is 1. It also flips the sync_lock and
 * is_canceled flags with direct UPDATE statements. Row mapping goes through AccountFolderCursor
 * and AccountFolderValues.
 */
package com.cisco.bce.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.cisco.bce.db.label.LabelSource;
import com.cisco.bce.dbObject.AccountFolder;
import com.cisco.bce.dbObject.AccountFolderCursor;
import com.cisco.bce.dbObject.AccountFolderValues;
import com.cisco.bce.dbObject.IdData;

import java.util.ArrayList;
import java.util.List;

public class AccountFolderDao extends BaseDao {

	public AccountFolderDao(SQLiteDatabase sqliteDatabase) {
		super(sqliteDatabase);
	}

	private Cursor queryRaw(String where, String[] params) {
		return database.query("AccountFolder", null, where, params, null, null, null);
	}

	public ContentValues toContentValues(AccountFolder folder) {
		ContentValues values = new ContentValues();
		AccountFolderValues.fillAccountFolderValues(values, folder);
		return values;
	}

	@Override
	public ContentValues toContentValues(IdData data) {
		return toContentValues((AccountFolder) data);
	}

	/**
	 * Only the first matching row is read. The result is null when none exists, and the cursor is
	 * closed in every case.
	 */
	public AccountFolder findByAccountAndType(long accountId, long folderType) {
		Cursor accountCursor = queryRaw("account_id = ? AND folder_type = ?", new String[] {
				String.valueOf(accountId), String.valueOf(folderType) });
		try {
			if (accountCursor.moveToFirst()) {
				AccountFolderCursor folderCursor = new AccountFolderCursor(accountCursor);
				return folderCursor.readAccountFolder();
			}
			return null;
		} finally {
			accountCursor.close();
		}
	}

	public String tableName() {
		return "AccountFolder";
	}

	@Override
	public String getTableName(LabelSource values) {
		return tableName();
	}

	/**
	 * Like the account DAO, this reads from the cursor's current position onward.
	 */
	public List cursorToList(Cursor cursor) {
		List<AccountFolder> result = new ArrayList<AccountFolder>();
		while (cursor.moveToNext()) {
			AccountFolderCursor folderCursor = new AccountFolderCursor(cursor);
			AccountFolder af = folderCursor.readAccountFolder();
			result.add(af);
		}
		return result;
	}

	@Override
	public List parseCursor(Cursor cursor, LabelSource table) {
		return cursorToList(cursor);
	}

	public void deleteByAccount(long accountId) {
		String[] params = { String.valueOf(accountId) };
		database.delete("AccountFolder", "account_id = ?", params);
	}

	/**
	 * Returns 0 if the query yields no row. COUNT(_id) skips rows whose _id is NULL.
	 */
	public int countSynced() {
		int result = 0;
		Cursor cursor = null;
		String selectQuery = "SELECT COUNT(_id) FROM AccountFolder WHERE sync_lock = 1";
		try {
			cursor = database.rawQuery(selectQuery, new String[] {});
			if (cursor.moveToFirst()) {
				result = cursor.getInt(0);
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return result;
	}

	/**
	 * The account id is bound as a string parameter. SQLite compares it with the integer column by
	 * type affinity, so account 7 is matched through "7".
	 */
	public int countSyncedByAccount(long accountId) {
		int result = 0;
		Cursor cursor = null;
		String selectQuery = "SELECT COUNT(_id) FROM AccountFolder WHERE account_id = ? AND sync_lock = 1";
		try {
			cursor = database.rawQuery(selectQuery, new String[] { String.valueOf(accountId) });
			if (cursor.moveToFirst()) {
				result = cursor.getInt(0);
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return result;
	}

	/**
	 * The two long values are concatenated into the SQL text. For account 3 and type 2 this runs
	 * "... WHERE account_id = 3 AND folder_type = 2".
	 */
	public void resetCanceled(long accountId, long folderType) {

		String selectQuery = "UPDATE AccountFolder SET is_canceled = 0 WHERE account_id = " + accountId
				+ " AND folder_type = " + folderType;
		database.execSQL(selectQuery);

	}

	/**
	 * Clears both flags on every row, for all accounts.
	 */
	public void resetSyncLocks() {
		String selectQuery = "UPDATE AccountFolder SET sync_lock = 0, is_canceled = 0";
		database.execSQL(selectQuery);
	}

	/**
	 * Only is_canceled is set; sync_lock is left as it is.
	 */
	public void cancelAccount(long accountId) {

		String selectQuery = "UPDATE AccountFolder SET is_canceled = 1 WHERE account_id = " + accountId;
		database.execSQL(selectQuery);

	}

}

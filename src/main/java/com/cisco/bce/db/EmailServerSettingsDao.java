/*
 * Handles the EmailServerSettings table, whose rows are keyed by account_id. Settings are
 * converted to ContentValues through EmailServerSettingsValues and read back with
 * EmailServerSettingsCursor, and rows can be found or deleted by account id. The BaseDao
 * table-name hook ignores the label, so every label maps to this one table.
 */
package com.cisco.bce.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.cisco.bce.dbObject.EmailServerSettings;
import com.cisco.bce.dbObject.EmailServerSettingsCursor;
import com.cisco.bce.dbObject.EmailServerSettingsValues;
import com.cisco.bce.dbObject.IdData;
import com.cisco.bce.db.label.LabelSource;

import java.util.ArrayList;
import java.util.List;

public class EmailServerSettingsDao extends BaseDao {

	public EmailServerSettingsDao(SQLiteDatabase database) {
		super(database);
	}

	public ContentValues toContentValues(EmailServerSettings setting) {
		ContentValues contentValues = new ContentValues();
		EmailServerSettingsValues.fillEmailServerSettingsValues(contentValues, setting);
		return contentValues;
	}

	@Override
	public ContentValues toContentValues(IdData setting) {
		// Any IdData that is not an EmailServerSettings throws ClassCastException here.
		return this.toContentValues((EmailServerSettings) setting);
	}

	/**
	 * Returns the first matching row, or null if none. The cursor is closed before returning.
	 */
	public EmailServerSettings findByAccountId(long accountId) {
		EmailServerSettings emailServerSettings = null;
		String[] selectionArgs = { String.valueOf(accountId) };
		// The query has no ordering, so when several rows share an account id, the one returned
		// depends on SQLite's row order.
		Cursor cursor = this.database.query(this.tableName(), null, "account_id = ?", selectionArgs, null, null, null);
		try {
			if (cursor.moveToFirst()) {
				emailServerSettings = new EmailServerSettingsCursor(cursor).readEmailServerSettings();
			}
		} finally {
			cursor.close();
		}

		return emailServerSettings;
	}

	public String tableName() {
		return "EmailServerSettings";
	}

	@Override
	public String getTableName(LabelSource label) {
		return this.tableName();
	}

	/**
	 * Consumes rows from the cursor's current position onward; the caller owns the cursor and
	 * closes it.
	 */
	public List readAll(Cursor cursor) {
		ArrayList<Object> emailServerSettingList = new ArrayList<Object>();

		while (cursor.moveToNext()) {
			emailServerSettingList.add(new EmailServerSettingsCursor(cursor).readEmailServerSettings());
		}

		return emailServerSettingList;
	}

	@Override
	public List parseCursor(Cursor cursor, LabelSource label) {
		return this.readAll(cursor);
	}

	public void deleteByAccountId(long accountId) {
		String[] selectionArgs = { String.valueOf(accountId) };
		// Removes every row for the account, and does nothing when no row matches.
		this.database.delete(this.tableName(), "account_id = ?", selectionArgs);
	}
}

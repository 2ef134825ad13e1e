/*
 * Handles the DiagnosticLog table: creates it, inserts rows while ignoring conflicts, reads
 * entries newest first and prunes old ones. LogEntryValues turns a LogEntry into ContentValues and
 * LogEntryCursor reads rows back. The BaseDao table-name hook returns the same table for every
 * label.
 */
package com.cisco.bce.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.cisco.bce.dbObject.IdData;
import com.cisco.bce.dbObject.LogEntry;
import com.cisco.bce.dbObject.LogEntryCursor;
import com.cisco.bce.dbObject.LogEntryValues;
import com.cisco.bce.db.label.LabelSource;

import java.util.ArrayList;
import java.util.List;

public class DiagnosticLogDao extends BaseDao {
	public DiagnosticLogDao(SQLiteDatabase database) {
		super(database);
	}

	public String logTableName() {
		return "DiagnosticLog";
	}

	public void create() {
		database.execSQL(LogEntry.CREATE_TABLE);
	}

	public long insertEntry(ContentValues contentValues) {
		// With CONFLICT_IGNORE, a row that breaks a constraint is skipped and -1 is returned
		// instead of an exception.
		return this.database.insertWithOnConflict(this.logTableName(), null, contentValues, SQLiteDatabase.CONFLICT_IGNORE);
	}

	@Override
	public ContentValues toContentValues(IdData log) {
		return this.toContentValues((LogEntry) log);
	}

	public ContentValues toContentValues(LogEntry log) {
		ContentValues contentValues = new ContentValues();
		LogEntryValues.fillLogEntryValues(contentValues, log);
		return contentValues;
	}

	@Override
	public String getTableName(LabelSource label) {
		return this.logTableName();
	}

	public List getAll() {
		ArrayList<Object> logList = new ArrayList<Object>();

		Cursor cursor = null;
		try {
			cursor = this.database.query(this.logTableName(), null, null, null, null, null, "LogDate DESC");
			while (cursor.moveToNext()) {
				logList.add(new LogEntryCursor(cursor).readLogEntry());
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return logList;
	}

	/**
	 * Reads from the cursor's current position to its end and leaves the cursor open for the
	 * caller.
	 */
	public List readAll(Cursor cursor) {
		ArrayList<Object> logList = new ArrayList<Object>();
		while (cursor.moveToNext()) {
			logList.add(new LogEntryCursor(cursor).readLogEntry());
		}

		return logList;
	}

	@Override
	public List parseCursor(Cursor cursor, LabelSource label) {
		return this.readAll(cursor);
	}

	public int deleteOlderThanDay() {
		// The cutoff is now minus 86,400,000 ms; at a current time of 100,000,000 ms, rows with
		// LogDate below 13,600,000 are deleted. Returns the number of rows removed.
		String[] selectionArgs = { String.valueOf(System.currentTimeMillis() - 24 * 60 * 60 * 1000) };
		return this.database.delete(this.logTableName(), "LogDate < ?", selectionArgs);
	}
}

/*
 * Maps log rows to LogEntry objects and back, using the LogType, LogDate and LogInfo columns that
 * LogEntryValues also writes.
 */
package com.cisco.bce.dbObject;

import android.content.ContentValues;
import android.database.Cursor;

import com.cisco.bce.db.CursorReader;

public class LogEntryCursor extends CursorReader
{
	public LogEntryCursor(Cursor cursor)
	{
		super(cursor);
	}

	public LogEntry readLogEntry()
	{
		// A code missing from LogLevel's table, or a null column, yields a null level.
		LogLevel logType = LogLevel.fromCode(getString("LogType"));
		long date = getLong("LogDate");
		String info = getString("LogInfo");

		return new LogEntry(logType, date, info);
	}
	
	/**
	 * Builds a fresh ContentValues; a null logType throws NullPointerException at getCode.
	 */
	public static ContentValues createLogEntryValues(LogLevel logType, long date, String info){
		ContentValues values = new ContentValues();
		values.put("LogType", logType.getCode());
		values.put("LogDate", date);
		values.put("LogInfo", info);
		return values;
	}
	
	
}

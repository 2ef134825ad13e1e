/*
 * Puts a LogEntry's level code, date and info into the three columns LogEntryCursor reads back.
 */
package com.cisco.bce.dbObject;

import android.content.ContentValues;

public class LogEntryValues
{
	public static void fillLogEntryValues(ContentValues values, LogEntry entry)
	{
		values.put("LogType", entry.getLogType().getCode());
		values.put("LogDate", entry.getDate());
		values.put("LogInfo", entry.getInfo());
	}
}

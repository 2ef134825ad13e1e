/*
 * Holds one diagnostic log row: its level, date, text and database id. CREATE_TABLE defines the
 * DiagnosticLog table that these rows mirror, with SQL defaults for the level and date columns.
 */
package com.cisco.bce.dbObject;

import android.os.Parcel;

import java.util.Comparator;

public class LogEntry implements IdData {
    /**
     * The LogType default is built from LogLevel.INFO's code when the class is initialised, so a
     * row inserted without a level gets that value. IF NOT EXISTS lets the statement run again
     * without failing.
     */
    public static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS DiagnosticLog (" +
                    "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    "LogType TEXT NOT NULL DEFAULT " + LogLevel.INFO.getCode() +", " +
                    "LogDate INTEGER NOT NULL DEFAULT (CURRENT_TIMESTAMP * 1000), " +
                    "LogInfo TEXT NOT NULL)";

    private static Comparator comparator = new LogEntryComparator();

    private long logId;
    private LogLevel logType;
    private long date;
    private String info;

    /**
     * logId stays 0 until setId is called.
     */
    public LogEntry(LogLevel logType, long date, String info) {
        this.logType = logType;
        this.date = date;
        this.info = info;
    }

    public LogLevel getLogType() {
        return logType;
    }

    @Override
    public void setId(long id) {
        this.logId = id;
    }

    @Override
    public long getId() {
        return logId;
    }

    public long getDate() {
        return date;
    }

    public String getInfo() {
        return info;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }
}

/*
 * Log backend that stores each accepted message as a row through the app database's config DAO.
 * Messages are filtered by a minimum level ordinal, shortened when memory is low, SQL-escaped, and
 * timestamped with the current time.
 */
package com.cisco.bce.applicationController;

import android.content.ContentValues;
import android.content.Context;
import android.database.DatabaseUtils;

import com.cisco.bce.db.DatabaseManager;
import com.cisco.bce.db.DatabaseProvider;
import com.cisco.bce.dbObject.LogEntryCursor;
import com.cisco.bce.dbObject.LogLevel;

public class DatabaseLogBackend extends AbstractLogBackend {

    private final Context context;

    /**
     * Minimum level ordinal; messages with a lower ordinal are dropped.
     */
    private int level = LogLevel.INFO.ordinal();

    public DatabaseLogBackend(Context context) {
        this.context = context;
        setMinLevel(LogLevel.INFO.ordinal());
    }

    @Override
    public void setMinLevel(int level) {
        // The change is announced only when an app component exists, but the level is stored
        // either way.
        MessageCallback log = ApplicationContext.getAppComponent();
        if (log != null) {
            log.onMessage("Log level changed to " + LogLevel.values()[level]);
        }
        this.level = level;
    }

    @Override
    public void write(LogLevel level, String message) {
        // Null messages are dropped, and so are all messages when the context is null.
        if (message != null && this.context != null) {
            if (this.level <= level.ordinal()) {
                try {
                    message = truncateMessage(message);
                    // DatabaseUtils.sqlEscapeString wraps the text in single quotes and doubles
                    // any embedded ones, so the stored text includes those quotes.
                    message = DatabaseUtils.sqlEscapeString(message);

                    final DatabaseProvider db = DatabaseManager.getDatabase();
                    ContentValues cv = LogEntryCursor.createLogEntryValues(level, System.currentTimeMillis(), message);

                    db.getConfigDao().insertEntry(cv);

                } catch (Exception xc) {
                } catch (OutOfMemoryError ex) {
                    // On OutOfMemoryError it logs a short fixed ERROR message in place of the
                    // original.
                    write(LogLevel.ERROR, "Log is too big to be processed with current available memory");
                }
            }
        }
    }

    /**
     * Sets the minimum level silently, unlike setMinLevel.
     */
    @Override
    public void applyLevel(int level) {
        this.level = level;
    }
}

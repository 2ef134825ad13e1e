/*
 * Process-wide logging entry point that forwards leveled messages to the current backend. It
 * starts on logcat, and init() swaps in the database backend once, applying the saved level. The
 * convenience methods swallow backend errors and print them to stderr, so logging never throws to
 * callers.
 */
package com.cisco.bce.applicationController;

import android.content.Context;
import android.content.SharedPreferences;

import com.cisco.bce.R;
import com.cisco.bce.dbObject.LogLevel;

public class AppLogger implements MessageCallback {

    /**
     * Created lazily by getInstance() on first use; later calls return the same object.
     */
    private static AppLogger me;

    /**
     * Replaced once by init(); every log call goes to whichever backend is set.
     */
    private LogBackend backend;


    private AppLogger() {
        backend = new LogcatBackend();
    }

    public static AppLogger getInstance() {
        if (me == null) {
            me = new AppLogger();
        }
        return me;
    }

    /**
     * Goes through setMinLevel, which also reports the change through the app component;
     * setBackendLevel sets the level without that report.
     */
    public void setLevel(int level) {
        backend.setMinLevel(level);
    }

    public void init(Context context) {
        // The instanceof check makes repeated init() calls keep the existing database backend and
        // its level.
        if (!(backend instanceof DatabaseLogBackend)) {
            backend = new DatabaseLogBackend(context);
                        /* apply preferences from preference store after the DatabaseLogBackend created  */
            SharedPreferences sp = context.getSharedPreferences(ApplicationContext.class.getName(), Context.MODE_PRIVATE);
            // Reads the level name stored in the preferences named after ApplicationContext,
            // falling back to the default string resource when nothing is saved.
            LogLevel level = LogLevel.fromName(
                    sp.getString(
                            context.getString(R.string.prefkey_diagnostic_log_level),
                            context.getString(R.string.pref_dv_diagnostic_log_level)
                    )
            );
            // Applied after the new backend exists so the saved level replaces the INFO level the
            // constructor set, without emitting a change message.
            ApplicationContext.getAppComponent().setBackendLevel(level.ordinal());
        }
    }

    public void log(LogLevel level, String message) {
        backend.write(level, message);
    }

    /**
     * Messages arriving through the callback are always logged at ERROR.
     */
    @Override
    public void onMessage(final String message) {
        try {
            log(LogLevel.ERROR, message);
        } catch (Exception e) {
            // A failing backend is reported on stderr instead of being rethrown into the caller.
            System.err.println(e.toString());
        }
    }

    public void setBackendLevel(int level) {
        backend.applyLevel(level);
    }

    public void info(String message) {
        try {
            log(LogLevel.INFO, message);
        } catch (Exception e) {
            System.err.println(e.toString());
        }
    }
    public void warn(String message) {
        try {
            log(LogLevel.WARN, message);
        } catch (Exception e) {
            System.err.println(e.toString());
        }
    }

    public void debug(String message) {
        try {
            log(LogLevel.DEBUG, message);
        } catch (Exception e) {
            System.err.println(e.toString());
        }
    }

}

/*
 * Log backend that writes to Android logcat with the class name as tag. It drops messages below
 * the minimum level ordinal and shortens long ones when memory is low.
 */
package com.cisco.bce.applicationController;

import android.util.Log;

import com.cisco.bce.dbObject.LogLevel;

public class LogcatBackend extends AbstractLogBackend {

    /**
     * Minimum level ordinal; it starts at INFO.
     */
    private int level = LogLevel.INFO.ordinal();

    public LogcatBackend() {
        // Running through setMinLevel means the starting level is announced when an app component
        // is present.
        setMinLevel(LogLevel.INFO.ordinal());
    }

    @Override
    public void setMinLevel(int level) {
        MessageCallback log = ApplicationContext.getAppComponent();
        if (log != null) {
            log.onMessage("Log level changed to " + LogLevel.values()[level]);
        }
        this.level = level;
    }

    /**
     * Method writes the log message to android logcat depending on log level set in application.
     */
    @Override
    public void write(LogLevel level, String message) {
        if (message != null) {
            // Messages whose level ordinal is below the stored minimum are ignored.
            if (this.level <= level.ordinal()) {
                try {
                    message = truncateMessage(message);

                    // ERROR, WARN and INFO map to Log.e, Log.w and Log.i; any other level goes to
                    // Log.d.
                    if (level == LogLevel.ERROR) {
                        Log.e(getClass().getName(), message);
                    } else if (level == LogLevel.WARN) {
                        Log.w(getClass().getName(), message);
                    } else if (level == LogLevel.INFO) {
                        Log.i(getClass().getName(), message);
                    } else {
                        Log.d(getClass().getName(), message);
                    }
                } catch (Exception xc) {
                }
            }
        }
    }

    /**
     * Changes the threshold without the announcement that setMinLevel makes.
     */
    @Override
    public void applyLevel(int level) {
        this.level = level;
    }
}

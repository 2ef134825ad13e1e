/*
 * Sink that receives leveled log messages and has a minimum level that can be changed.
 */
package com.cisco.bce.applicationController;

import com.cisco.bce.dbObject.LogLevel;

public interface LogBackend {

    public void setMinLevel(int level);

    public void write(LogLevel level, String message);

    public void applyLevel(int oldLevel);

}

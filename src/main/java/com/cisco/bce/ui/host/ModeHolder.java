/*
 * Contract for objects whose integer mode callers can read and replace.
 */
package com.cisco.bce.ui.host;

public interface ModeHolder {
    public int getMode();
    public void setMode(int mode);
}

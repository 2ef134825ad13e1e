/*
 * Names eight landing screen states, from VOID through DESTROYED, plus STATE_SAVED.
 */
package com.cisco.bce.ui;

public enum LandingScreenState {
    VOID,
    CREATED,
    STARTED,
    RESUMED,
    PAUSED,
    STOPPED,
    DESTROYED,
    STATE_SAVED
}

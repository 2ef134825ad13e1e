/*
 * Values that LifecycleDispatcher keeps as the latest callback, where VOID is the state before any
 * callback.
 */
package com.cisco.bce.ui;

public enum LifecycleState {
    VOID, CREATED, STARTED, RESUMED, PAUSED, STOPPED, DESTROYED, STATE_SAVED,
}

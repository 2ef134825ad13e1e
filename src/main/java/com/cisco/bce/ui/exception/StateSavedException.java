/*
 * Unchecked exception ComposePresenter throws when the activity's lifecycle forbids a change.
 */
package com.cisco.bce.ui.exception;

public class StateSavedException extends RuntimeException {
    public StateSavedException() { super(); }
    public StateSavedException(String message) { super(message); }
}

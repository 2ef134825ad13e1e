/*
 * Chooses whether the manage fragment edits recipient expiration times or lock state.
 */
package com.cisco.bce.fragment;

public enum ManageMode {
    EXPIRATION,
    LOCK
}

/*
 * Stages an IMAP sync run can be in; ordinals follow declaration order.
 */
package com.cisco.bce.emailclient.imapsync;

enum SyncState {
    START,
    SERVER_FOLDER_SELECTED,
    LOAD_MESSAGES,
    UPDATE_UIDS,
    ALL_DONE,
    COMPLETED;
}

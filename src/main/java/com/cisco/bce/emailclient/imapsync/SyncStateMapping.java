/*
 * Builds a lookup table from each SyncState ordinal to a fixed case number, one through six, so a
 * switch can branch on a stable int that does not depend on the enum's ordinal values.
 */
package com.cisco.bce.emailclient.imapsync;

class SyncStateMapping {
    /**
     * Indexed by ordinal, and entries left at 0 mean no mapping; for example,
     * SERVER_FOLDER_SELECTED has ordinal 1, so index 1 holds 2.
     */
    static final int[] $SwitchMap$com$cisco$bce$emailclient$imapsync$SyncState = new int[SyncState.values().length];

    static {
        // Each assignment is guarded on its own, so a constant missing at run time only leaves its
        // entry at 0 while the others still fill.
        try {
            $SwitchMap$com$cisco$bce$emailclient$imapsync$SyncState[SyncState.START.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) {}
        try {
            $SwitchMap$com$cisco$bce$emailclient$imapsync$SyncState[SyncState.SERVER_FOLDER_SELECTED.ordinal()] = 2;
        } catch (NoSuchFieldError ignored) {}
        try {
            $SwitchMap$com$cisco$bce$emailclient$imapsync$SyncState[SyncState.LOAD_MESSAGES.ordinal()] = 3;
        } catch (NoSuchFieldError ignored) {}
        try {
            $SwitchMap$com$cisco$bce$emailclient$imapsync$SyncState[SyncState.UPDATE_UIDS.ordinal()] = 4;
        } catch (NoSuchFieldError ignored) {}
        try {
            $SwitchMap$com$cisco$bce$emailclient$imapsync$SyncState[SyncState.ALL_DONE.ordinal()] = 5;
        } catch (NoSuchFieldError ignored) {}
        try {
            $SwitchMap$com$cisco$bce$emailclient$imapsync$SyncState[SyncState.COMPLETED.ordinal()] = 6;
        } catch (NoSuchFieldError ignored) {}
    }
}

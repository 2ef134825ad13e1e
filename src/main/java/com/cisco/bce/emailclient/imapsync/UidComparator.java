/*
 * Orders long-array pairs by their second element, largest first, through a raw Comparator.
 */
package com.cisco.bce.emailclient.imapsync;

import java.util.Comparator;

class UidComparator implements Comparator {

    final ImapSyncer owner;

    UidComparator(ImapSyncer syncer) {
        owner = syncer;
    }

    // sorts descending by the second element
    public int compareUids(long[] left, long[] right) {
        // Example: [7,10] against [8,4] returns -1, since 10 > 4, so [7,10] sorts first; equal
        // second values return 0.
        return left[1] > right[1] ? -1 : left[1] < right[1] ? 1 : 0;
    }

    @Override
    public int compare(Object left, Object right) {
        return compareUids((long[]) left, (long[]) right);
    }
}

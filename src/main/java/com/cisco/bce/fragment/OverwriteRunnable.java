/*
 * A deferred step, posted to the fragment's handler when the save target already exists, that asks
 * the host to confirm the overwrite.
 */
package com.cisco.bce.fragment;

import android.os.Bundle;

/*package*/ class OverwriteRunnable implements Runnable {
    final ReadMessageFragment owner;
    final Bundle bundle;

    OverwriteRunnable(ReadMessageFragment owner, Bundle bundle) {
        this.owner = owner;
        this.bundle = bundle;
    }

    @Override
    public void run() {
        owner.confirmOverwrite(bundle);
    }
}

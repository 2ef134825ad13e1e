/*
 * Runnable that, when run, sends a stored intent through the activity's LocalBroadcastManager, so
 * the broadcast can be posted to run later.
 */
package com.cisco.bce.applicationController;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

class LocalBroadcastRunnable implements Runnable {

    final BaseBCEActivity activity;

    final Intent intent;

    LocalBroadcastRunnable(BaseBCEActivity activity, Intent intent) {
        this.activity = activity;
        this.intent = intent;
    }

    @Override
    public void run() {
        LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
    }
}

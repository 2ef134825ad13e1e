/*
 * Second stage of the ProgressFragment timeout, posted 20000 ms after onCreate.
 */
package com.cisco.bce.fragment;

import com.cisco.bce.R;

class LongWaitRunnable implements Runnable {
    final ProgressFragment fragment;

    LongWaitRunnable(ProgressFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        if (fragment.progressLabel != null) {
            fragment.progressLabel.setText(R.string.label_envelope_is_too_big);
            // 20000 + 280000 = 300000 ms, the same total deadline that onActivityCreated restores;
            // with no label yet, no cancel is scheduled.
            fragment.handler.postDelayed(fragment.cancelActionRunnable, 280000L);
        }
    }
}

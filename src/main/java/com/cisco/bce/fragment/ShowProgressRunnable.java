/*
 * Runnable that shows the login fragment's progress view and schedules its long timeout task
 * 280000 ms (280 s) later on the fragment's handler.
 */
package com.cisco.bce.fragment;

import android.view.View;

class ShowProgressRunnable implements Runnable {
    final LoginFragment suggestionFragment;

    ShowProgressRunnable(LoginFragment instance) {
        suggestionFragment = instance;
    }

    @Override
    public void run() {
        // Nothing happens when there is no progress view or requestStartMillis is zero.
        if (suggestionFragment.views.getProgressView() != null && suggestionFragment.requestStartMillis != 0) {
            suggestionFragment.views.getProgressView().setVisibility(View.VISIBLE);
            suggestionFragment.handler.postDelayed(suggestionFragment.longTimeoutTask, 280000);
        }
    }
}

/*
 * Runnable that asks the message list fragment to select the given view at the position just
 * before currentPosition.
 */
package com.cisco.bce.fragment;

import android.view.View;

class ScrollRunnable implements Runnable {
    final MessageListFragment searchFragment;
    final View view;

    ScrollRunnable(MessageListFragment instance, View viewparm) {
        searchFragment = instance;
        view = viewparm;
    }

    @Override
    public void run() {
        // With currentPosition holding 5, onItemSelected receives 4.
        searchFragment.onItemSelected(view, searchFragment.currentPosition.get() - 1);
    }
}

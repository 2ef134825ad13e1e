/*
 * Scrolls the message scroll view back to the vertical offset held in the fragment's
 * scrollPosition, with the horizontal offset at zero.
 */
package com.cisco.bce.fragment;

import android.view.View;

class ScrollRestoreRunnable implements Runnable {
    final ScrollRestoringWebViewClient client;
    final View scrollView;

    ScrollRestoreRunnable(ScrollRestoringWebViewClient client, View scrollView) {
        this.client = client;
        this.scrollView = scrollView;
    }

    @Override
    public void run() {
        scrollView.scrollTo(0, client.owner.scrollPosition);
    }
}

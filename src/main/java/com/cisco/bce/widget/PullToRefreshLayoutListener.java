/*
 * A one-shot layout listener. After the next layout pass it stores the header content's height as
 * the list's refreshThreshold, then unregisters itself.
 */
package com.cisco.bce.widget;

import android.view.ViewTreeObserver;

class PullToRefreshLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

    final PullToRefreshListView listView;

    PullToRefreshLayoutListener(PullToRefreshListView listView) {
        this.listView = listView;
    }

    @Override
    public void onGlobalLayout() {
        listView.refreshThreshold = listView.headerContent.getHeight();
        listView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
    }
}

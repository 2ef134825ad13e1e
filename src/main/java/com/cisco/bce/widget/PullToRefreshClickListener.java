/*
 * A click listener that starts loading on the given PullToRefreshListView each time its view is
 * clicked.
 */
package com.cisco.bce.widget;

import android.view.View;

class PullToRefreshClickListener implements View.OnClickListener {

    final PullToRefreshListView listView;

    PullToRefreshClickListener(PullToRefreshListView listView) {
        this.listView = listView;
    }

    @Override
    public void onClick(View v) {
        listView.startLoading();
    }

}

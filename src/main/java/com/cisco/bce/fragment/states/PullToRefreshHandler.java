/*
 * Forwards swipe events from the list container to the pull-to-refresh header of its state. Both
 * callbacks do nothing while a refresh is running or while the empty-list container is visible.
 * Otherwise, a move updates the header's pull distance. A release resets the indicators and, if
 * the gesture posted a refresh, asks the fragment for one.
 */
package com.cisco.bce.fragment.states;

import android.view.View;
import android.view.ViewGroup;

import com.cisco.bce.widget.OnPullToRefreshView;
import com.cisco.bce.widget.SwipeCallback;

class PullToRefreshHandler implements SwipeCallback {
    final SimpleManageMasterFragmentState state;

    PullToRefreshHandler(SimpleManageMasterFragmentState state) {
        this.state = state;
    }

    @Override
    public void onSwipeMoved(View target, int dist) {
        if (this.state.refreshing) {
            return;
        }
        ViewGroup emptyRefresh = this.state.views.emptyContainer;
        if (emptyRefresh != null && emptyRefresh.getVisibility() == View.VISIBLE) {
            return;
        }
        OnPullToRefreshView pullToRefresh = this.state.views.pullToRefreshHeader;
        if (pullToRefresh != null) {
            pullToRefresh.setPullDistance(dist);
        }
    }

    @Override
    public void onSwipeReleased(View target, boolean refreshPosted) {
        if (this.state.refreshing) {
            return;
        }
        ViewGroup emptyRefresh = this.state.views.emptyContainer;
        if (emptyRefresh != null && emptyRefresh.getVisibility() == View.VISIBLE) {
            return;
        }
        // The indicators are reset whether or not the swipe went far enough to post a refresh.
        this.state.stopRefreshing();
        if (refreshPosted) {
            this.state.fragment.requestRefresh();
        }
    }
}

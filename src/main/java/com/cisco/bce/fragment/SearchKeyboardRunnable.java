/*
 * Polling step started by SearchClickListener: once the soft keyboard is hidden it presses back on
 * the host activity, reports SEARCH_CHANGED with an empty selectionCore, then attaches the query
 * listener and focuses the search view. While the keyboard covers more than 15% of the window
 * height, it reposts itself every 100 ms.
 */
package com.cisco.bce.fragment;

import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;

import com.cisco.bce.host.FragmentResultCallback;
import com.cisco.bce.utils.FragmentAction;

class SearchKeyboardRunnable implements Runnable {
    final SearchClickListener clickListener;
    final Handler handler;

    SearchKeyboardRunnable(SearchClickListener clickListener, Handler handler) {
        this.clickListener = clickListener;
        this.handler = handler;
    }

    @Override
    public void run() {
        // A detached fragment ends the polling, as no further post is made.
        if (clickListener.searchFragment.getActivity() == null) {
            return;
        }
        Rect r = new Rect();
        clickListener.searchFragment.getActivity().getWindow().getDecorView().getWindowVisibleDisplayFrame(r);

        int screenHeight = clickListener.searchFragment.getActivity().getWindow().getDecorView().getRootView().getHeight();
        // With a 1920 px root view and a visible bottom of 1920, keypadHeight is 0, below the 288
        // px threshold, so search opens; a bottom of 1100 gives 820 and another check is posted.
        int keypadHeight = screenHeight - r.bottom;

        // Keyboard still visible: check again shortly.
        if (keypadHeight > screenHeight * 0.15) {
            handler.postDelayed(this, 100);
        } else {
            Bundle data1 = new Bundle();
            // Back is pressed before the result is sent, and the activity is fetched again
            // afterwards and checked for null.
            clickListener.searchFragment.getActivity().onBackPressed();
            data1.putString("FragmentAction", FragmentAction.SEARCH_CHANGED.name());
            data1.putString("selectionCore", "");
            FragmentResultCallback activity = (FragmentResultCallback) clickListener.searchFragment.getActivity();
            if (activity != null) {
                activity.onFragmentResult(clickListener.searchFragment, clickListener.searchFragment.getTag(), data1);
            }
            clickListener.searchFragment.searchView.setOnQueryTextListener(clickListener.searchFragment.queryTextListener);
            clickListener.searchFragment.searchView.requestFocus();
        }
    }
}

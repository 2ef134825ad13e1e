/*
 * Restores the saved scroll offset once the message body page finishes loading. It finds the
 * fragment's scroll view and schedules ScrollRestoreRunnable on it after 300 ms, and does nothing
 * when either view is gone.
 */
package com.cisco.bce.fragment;

import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.cisco.bce.R;

class ScrollRestoringWebViewClient extends WebViewClient {
    final ReadMessageFragment owner;

    ScrollRestoringWebViewClient(ReadMessageFragment owner) {
        super();
        this.owner = owner;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        View v = owner.getView();
        if (v != null) {
            View sv = v.findViewById(R.id.scrollView1);
            if (sv != null) {
                sv.postDelayed(new ScrollRestoreRunnable(this, sv), 300);
            }
        }
    }
}

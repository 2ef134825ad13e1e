package com.cisco.bce.service;

import android.widget.Toast;

import com.cisco.bce.R;

/**
 * Small job which shows "No internet connection" toast on UI thread.
 *
 */
class NoConnectionToast implements Runnable {

    /**
     * Used as context for calling {@link Toast#makeText(android.content.Context, CharSequence, int)}.
     */
    final LoadImapFolderService service;

    /**
     * Create data object which shows simple toast on UI thread.
     *
     * @param service The service this data object belongs to.
     */
    NoConnectionToast(LoadImapFolderService service) {

        // The service must be a valid Context when run() executes, since it is passed to Toast.
        this.service = service;
    }

    /**
     * Show "No internet connection" message.
     */
    @Override
    public void run() {
        // Toast must be shown on a thread with a Looper, so post this job to the UI handler.
        Toast.makeText(service, R.string.msg_no_connection, Toast.LENGTH_LONG).show();
    }
}

package com.cisco.bce.service;

import android.widget.Toast;

import com.cisco.bce.R;

/**
 * Toast with text "Loading account data".
 *
 */
class LoadingAccountToast implements Runnable {

    /**
     * Service to pass as toast UI context.
     */
    final SimpleLoadManageService service;

    /**
     * Create job instance. To post to ui event handler, use this instance.
     *
     * @param service Service instance used as UI context for toast.
     */
    LoadingAccountToast(SimpleLoadManageService service) {

        // Used as the toast's Context; post this job to the UI handler.
        this.service = service;
    }

    /**
     * Run job, show toast.
     */
    @Override
    public void run() {
        // Short duration, since it only signals that loading has started.
        Toast.makeText(service, R.string.msg_loading_account_data, Toast.LENGTH_SHORT).show();
    }
}

package com.cisco.bce.service;

import android.widget.Toast;

import com.cisco.bce.R;

/**
 * "Enable internet access and reload" toast.
 *
 */
class ReloadPromptToast implements Runnable {

    /**
     * Service instance to use as context.
     */
    final SimpleLoadManageService service;

    /**
     * Create job instance. To post to handler use this instance.
     *
     * @param service The service this object belongs to.
     */
    ReloadPromptToast(SimpleLoadManageService service) {

        // Used as the toast's Context when the job runs.
        this.service = service;
    }

    /**
     * Show simple "Enable internet access and reload" toast.
     */
    @Override
    public void run() {
        // Long duration so the user has time to read the instruction to reload.
        Toast.makeText(service, R.string.msg_enable_internet_access_with_reload, Toast.LENGTH_LONG).show();
    }
}

/*
 * Handles the done button: a valid form is copied into the account and the server checks start,
 * while an invalid form changes nothing.
 */
package com.cisco.bce.fragment;

import com.cisco.bce.applicationController.task.BaseTask;
import com.cisco.bce.emailclient.util.MailAccountUtils;

class DoneAction extends BaseTask {
    final EmailServerSettingsFragment fragment;

    DoneAction(EmailServerSettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        if (MailAccountUtils.validateServerSettings(fragment.getActivity(), fragment.views)) {
            fragment.copyFormToAccount(fragment.views);
            fragment.trySave();
        }
    }
}

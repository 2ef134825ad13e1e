/*
 * Leaves the settings screen by finishing its activity; form edits are dropped because nothing is
 * saved.
 */
package com.cisco.bce.fragment;

import com.cisco.bce.applicationController.task.BaseTask;

class DiscardAction extends BaseTask {
    final EmailServerSettingsFragment fragment;

    DiscardAction(EmailServerSettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        fragment.finishScreen();
    }
}

/*
 * A task that, when run, asks the compose fragment to focus its Bcc field, passing along the
 * arguments set on the task.
 */
package com.cisco.bce.fragment;

import com.cisco.bce.applicationController.task.BaseTask;

class FocusBccAltRunnable extends BaseTask {

    final ComposeFragment fragment;

    FocusBccAltRunnable(ComposeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        fragment.focusBccField(getArguments());
    }
}

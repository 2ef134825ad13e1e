/*
 * A task that, when run, asks the compose fragment to focus its Cc field, passing along the
 * arguments set on the task.
 */
package com.cisco.bce.fragment;

import com.cisco.bce.applicationController.task.BaseTask;

class FocusCcAltRunnable extends BaseTask {

    final ComposeFragment fragment;

    FocusCcAltRunnable(ComposeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        fragment.focusCcField(getArguments());
    }
}

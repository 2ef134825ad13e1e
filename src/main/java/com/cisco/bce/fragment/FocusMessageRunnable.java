/*
 * A task that, when run, asks the compose fragment to focus its message field, passing along the
 * arguments set on the task.
 */
package com.cisco.bce.fragment;

import com.cisco.bce.applicationController.task.BaseTask;

class FocusMessageRunnable extends BaseTask {

    final ComposeFragment fragment;

    FocusMessageRunnable(ComposeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        fragment.focusMessageField(getArguments());
    }
}

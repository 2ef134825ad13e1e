/*
 * A task that, when run, asks the compose fragment to focus its subject field, passing along the
 * arguments set on the task.
 */
package com.cisco.bce.fragment;

import com.cisco.bce.applicationController.task.BaseTask;

class ReplyAllRunnable extends BaseTask {

    final ComposeFragment fragment;

    ReplyAllRunnable(ComposeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        fragment.focusSubjectField(getArguments());
    }
}

/*
 * A task that keeps the id given at construction; when run, it asks the compose fragment to append
 * a recipient using that id and the task's extra value.
 */
package com.cisco.bce.fragment;

import com.cisco.bce.applicationController.task.ExtraTask;

class ForwardRunnable extends ExtraTask {

    final ComposeFragment fragment;

    ForwardRunnable(ComposeFragment fragment, int taskId) {
        super(taskId);
        this.fragment = fragment;
    }

    @Override
    public void run() {
        fragment.appendRecipient(getTaskId(), getExtra());
    }

}

/*
 * A task that, when run, calls the compose fragment's default send method with false as its
 * argument.
 */
package com.cisco.bce.fragment;

import com.cisco.bce.applicationController.task.BaseTask;

class SendDefaultRunnable extends BaseTask {

    final ComposeFragment fragment;

    SendDefaultRunnable(ComposeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        fragment.sendMessageDefault(false);
    }

}

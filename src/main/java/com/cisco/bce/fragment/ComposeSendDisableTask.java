/*
 * Task that, when run, calls the compose fragment's default send routine with false.
 */
package com.cisco.bce.fragment;

import com.cisco.bce.applicationController.task.BaseTask;

class ComposeSendDisableTask extends BaseTask {

    final ComposeFragment fragment;

    ComposeSendDisableTask( final ComposeFragment fragment ) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        fragment.sendMessageDefault( false );
    }
}

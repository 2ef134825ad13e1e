/*
 * Task that hands its own task id and extra value to the compose fragment, which appends them as a
 * recipient when the task runs.
 */
package com.cisco.bce.fragment;

import com.cisco.bce.applicationController.task.ExtraTask;

class ComposeArgsTask extends ExtraTask {

    final ComposeFragment fragment;


    ComposeArgsTask( final ComposeFragment fragment, final int request ) {
        super( request );
        this.fragment = fragment;
    }

    @Override
    public void run() {
        fragment.appendRecipient( getTaskId(), getExtra() );
    }
}

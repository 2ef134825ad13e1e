/*
 * Task that, when run, passes its argument bundle to the compose fragment's reset handling.
 */
package com.cisco.bce.fragment;

import com.cisco.bce.applicationController.task.BaseTask;

class ComposeUpdateTask extends BaseTask {

    final ComposeFragment fragment;

    ComposeUpdateTask( final ComposeFragment fragment ) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        fragment.onComposeReset( getArguments() );
    }

}

/*
 * Task that, when run, passes its argument bundle to the compose fragment's file-picked handling.
 */
package com.cisco.bce.fragment;

import com.cisco.bce.applicationController.task.BaseTask;

class ComposeHandleTask extends BaseTask {

    final ComposeFragment fragment;


    ComposeHandleTask( final ComposeFragment fragment ) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        fragment.onFilePicked( getArguments() );
    }
}

/*
 * Task that forwards its argument bundle to the hosting LandscapeCompose activity's contact
 * picking; the cast holds only while the compose fragment is hosted by that activity.
 */
package com.cisco.bce.fragment;

import com.cisco.bce.applicationController.task.BaseTask;
import com.cisco.bce.ui.LandscapeCompose;

class LandscapeStateRefreshTask extends BaseTask {

    final ComposeFragment fragment;

    LandscapeStateRefreshTask( final ComposeFragment fragment ) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        final LandscapeCompose activity = (LandscapeCompose) fragment.getActivity();
        activity.pickContact( getArguments() );
    }
}

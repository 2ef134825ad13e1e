/*
 * A task that forwards its arguments to the hosting activity's pickContact method; the activity
 * must be a LandscapeCompose or the cast throws.
 */
package com.cisco.bce.fragment;

import com.cisco.bce.applicationController.task.BaseTask;
import com.cisco.bce.ui.LandscapeCompose;

class PickContactRunnable extends BaseTask {

    final ComposeFragment fragment;

    PickContactRunnable(ComposeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        ((LandscapeCompose) fragment.getActivity()).pickContact(getArguments());
    }
}

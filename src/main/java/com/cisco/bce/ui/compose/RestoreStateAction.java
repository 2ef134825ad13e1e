/*
 * When run, asks the presenter's activity to prepareAuthenticatedRequest from the task arguments,
 * and feeds any returned Bundle back to the activity's restoreState.
 */
package com.cisco.bce.ui.compose;

import android.os.Bundle;

import com.cisco.bce.applicationController.task.BaseTask;

class RestoreStateAction extends BaseTask {

    final ComposePresenter owner;

    RestoreStateAction(ComposePresenter owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        Bundle restoredState = owner.activity.prepareAuthenticatedRequest(getArguments());
        // A null Bundle means nothing is restored, and run ends quietly.
        if (restoredState != null) {
            owner.activity.restoreState(restoredState);
        }
    }

}

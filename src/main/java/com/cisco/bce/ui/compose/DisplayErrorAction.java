/*
 * When run, passes the task arguments to the presenter's onFolderSetupRequest.
 */
package com.cisco.bce.ui.compose;

import com.cisco.bce.applicationController.task.BaseTask;
import com.cisco.bce.ui.exception.StateSavedException;

class DisplayErrorAction extends BaseTask {

    final ComposePresenter owner;

    DisplayErrorAction(ComposePresenter owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        // run declares no checked exception, so a StateSavedException from the presenter is caught
        // and dropped here instead of reaching the caller.
        try {
            owner.onFolderSetupRequest(getArguments());
        } catch (StateSavedException e) {
            // ignore exception
        }
    }

}

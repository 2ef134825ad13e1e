/*
 * During compute, passes the task arguments to the presenter's dispatchDialog and returns null. A
 * StateSavedException is left to the caller.
 */
package com.cisco.bce.ui.compose;

import com.cisco.bce.applicationController.task.BaseTask;
import com.cisco.bce.ui.exception.StateSavedException;

class SaveDraftAction extends BaseTask {

    final ComposePresenter owner;

    SaveDraftAction(ComposePresenter owner) {
        this.owner = owner;
    }

    @Override
    public Object compute() throws StateSavedException {
        owner.dispatchDialog(getArguments());
        return null;
    }

}

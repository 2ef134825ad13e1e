/*
 * During compute, passes the task arguments to the presenter activity's handleAuthenticationResult
 * and returns null, leaving any StateSavedException to the caller.
 */
package com.cisco.bce.ui.compose;

import com.cisco.bce.applicationController.task.BaseTask;
import com.cisco.bce.ui.exception.StateSavedException;

class LoadRecipientTask extends BaseTask {

    final ComposePresenter owner;

    LoadRecipientTask(ComposePresenter owner) {
        this.owner = owner;
    }

    @Override
    public Object compute() throws StateSavedException {
        owner.activity.handleAuthenticationResult(getArguments());
        return null;
    }

}

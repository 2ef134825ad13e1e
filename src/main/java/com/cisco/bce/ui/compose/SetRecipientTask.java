/*
 * During compute, passes the task arguments to the presenter's onInvalidSession and returns null,
 * letting a StateSavedException reach the caller.
 */
package com.cisco.bce.ui.compose;

import com.cisco.bce.applicationController.task.BaseTask;
import com.cisco.bce.ui.exception.StateSavedException;

class SetRecipientTask extends BaseTask {

    final ComposePresenter owner;

    SetRecipientTask(ComposePresenter owner) {
        this.owner = owner;
    }

    @Override
    public Object compute() throws StateSavedException {
        owner.onInvalidSession(getArguments());
        return null;
    }

}

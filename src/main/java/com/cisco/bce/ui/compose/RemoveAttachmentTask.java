/*
 * During compute, forwards the task arguments to the presenter's onReadBySwitchedOff and returns
 * null. A StateSavedException passes through to the caller.
 */
package com.cisco.bce.ui.compose;

import com.cisco.bce.applicationController.task.BaseTask;
import com.cisco.bce.ui.exception.StateSavedException;

class RemoveAttachmentTask extends BaseTask {

    final ComposePresenter owner;

    RemoveAttachmentTask(ComposePresenter owner) {
        this.owner = owner;
    }

    @Override
    public Object compute() throws StateSavedException {
        owner.onReadBySwitchedOff(getArguments());
        return null;
    }

}

/*
 * Passes the task arguments to the owning presenter's onReadBySwitchedOn during compute and
 * returns null. Any StateSavedException from that call reaches the caller.
 */
package com.cisco.bce.ui.compose;

import com.cisco.bce.applicationController.task.BaseTask;
import com.cisco.bce.ui.exception.StateSavedException;

class AddAttachmentTask extends BaseTask {

    final ComposePresenter owner;

    AddAttachmentTask(ComposePresenter owner) {
        this.owner = owner;
    }

    @Override
    public Object compute() throws StateSavedException {
        owner.onReadBySwitchedOn(getArguments());
        return null;
    }

}

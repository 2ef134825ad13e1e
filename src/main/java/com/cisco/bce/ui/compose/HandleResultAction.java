/*
 * When run, passes the task arguments to the presenter's onOutOfMemory, and neither returns a
 * value nor catches anything.
 */
package com.cisco.bce.ui.compose;

import com.cisco.bce.applicationController.task.BaseTask;

class HandleResultAction extends BaseTask {

    final ComposePresenter owner;

    HandleResultAction(ComposePresenter owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.onOutOfMemory(getArguments());
    }

}

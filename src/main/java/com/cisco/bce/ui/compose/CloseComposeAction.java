/*
 * When run, passes the task arguments to the presenter activity's closeCompose, with no result and
 * no exception handling.
 */
package com.cisco.bce.ui.compose;

import com.cisco.bce.applicationController.task.BaseTask;

class CloseComposeAction extends BaseTask {

    final ComposePresenter owner;

    CloseComposeAction(ComposePresenter owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.activity.closeCompose(getArguments());
    }

}

/*
 * When run, calls the presenter activity's finishCompose. The task arguments are not read, and
 * nothing is returned.
 */
package com.cisco.bce.ui.compose;

import com.cisco.bce.applicationController.task.BaseTask;

class FinishComposeAction extends BaseTask {

    final ComposePresenter owner;

    FinishComposeAction(ComposePresenter owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.activity.finishCompose();
    }

}

/*
 * When run, calls only the presenter's dismissProgress, ignoring the task arguments and returning
 * nothing.
 */
package com.cisco.bce.ui.compose;

import com.cisco.bce.applicationController.task.BaseTask;

class RefreshScreenAction extends BaseTask {

    final ComposePresenter owner;

    RefreshScreenAction(ComposePresenter owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.dismissProgress();
    }

}

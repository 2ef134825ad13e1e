/*
 * When run, first calls the presenter's dismissProgress. It then calls launchNativeClient with the
 * presenter's activity and the task arguments, in that order.
 */
package com.cisco.bce.ui.compose;

import com.cisco.bce.applicationController.task.BaseTask;

class RefreshAndRestoreAction extends BaseTask {

    final ComposePresenter owner;

    RefreshAndRestoreAction(ComposePresenter owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.dismissProgress();
        owner.launchNativeClient(owner.activity, getArguments());
    }

}

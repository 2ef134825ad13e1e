package com.cisco.bce.ui.compose;

import com.cisco.bce.applicationController.task.BaseTask;

/**
 * Action that shows the activity's progress indicator, passing true for both flags.
 */
class ShowProgressAction extends BaseTask {

    final ComposePresenter owner;

    ShowProgressAction(ComposePresenter owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.activity.showProgress(true, true);
    }

}

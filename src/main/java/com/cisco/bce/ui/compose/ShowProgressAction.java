package com.cisco.bce.ui.compose;

import com.cisco.bce.applicationController.task.BaseTask;

/**
 * Action that returns the activity to the compose screen after a credentials alert.
 */
class ShowProgressAction extends BaseTask {

    final ComposePresenter owner;

    ShowProgressAction(ComposePresenter owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.activity.hideProgressShowCompose();
    }

}

package com.cisco.bce.ui.compose;

import com.cisco.bce.applicationController.task.BaseTask;

/**
 * Action that returns the presenter's activity to the compose screen; arguments are ignored.
 */
class StartLoadAction extends BaseTask {

    final ComposePresenter owner;

    StartLoadAction(ComposePresenter owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.activity.hideProgressShowCompose();
    }

}

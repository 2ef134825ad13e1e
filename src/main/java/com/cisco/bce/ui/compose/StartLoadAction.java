package com.cisco.bce.ui.compose;

import com.cisco.bce.applicationController.task.BaseTask;

/**
 * Action that tells the presenter's activity to start loading; arguments are ignored.
 */
class StartLoadAction extends BaseTask {

    final ComposePresenter owner;

    StartLoadAction(ComposePresenter owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.activity.startLoading();
    }

}

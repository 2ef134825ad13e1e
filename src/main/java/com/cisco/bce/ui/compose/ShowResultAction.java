/*
 * When run, hands the task arguments to the presenter controller's openUrl, returning nothing and
 * catching nothing.
 */
package com.cisco.bce.ui.compose;

import com.cisco.bce.applicationController.task.BaseTask;

class ShowResultAction extends BaseTask {

    final ComposePresenter owner;

    ShowResultAction(ComposePresenter owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.controller.openUrl(getArguments());
    }

}

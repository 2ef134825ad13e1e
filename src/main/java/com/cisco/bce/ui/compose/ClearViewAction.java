/*
 * When run, asks the presenter's controller to showDemoUnavailable. The task arguments are never
 * read.
 */
package com.cisco.bce.ui.compose;

import com.cisco.bce.applicationController.task.BaseTask;

class ClearViewAction extends BaseTask {

    final ComposePresenter owner;

    ClearViewAction(ComposePresenter owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.controller.showDemoUnavailable();
    }

}

/*
 * When run, forwards the task arguments to the presenter controller's passComposeArguments.
 * Nothing is returned or caught here.
 */
package com.cisco.bce.ui.compose;

import com.cisco.bce.applicationController.task.BaseTask;

class DismissDialogAction extends BaseTask {

    final ComposePresenter owner;

    DismissDialogAction(ComposePresenter owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.controller.passComposeArguments(getArguments());
    }

}

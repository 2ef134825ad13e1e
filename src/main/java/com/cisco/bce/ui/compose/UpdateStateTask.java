/*
 * During compute, passes the task arguments to the presenter's showSendFailure and returns null.
 * No checked exception is declared.
 */
package com.cisco.bce.ui.compose;

import com.cisco.bce.applicationController.task.BaseTask;

class UpdateStateTask extends BaseTask {

    final ComposePresenter owner;

    UpdateStateTask(ComposePresenter owner) {
        this.owner = owner;
    }

    @Override
    public Object compute() {
        owner.showSendFailure(getArguments());
        return null;
    }

}

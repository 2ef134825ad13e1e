/*
 * During compute, hands the task arguments to the presenter's requestPassword and returns null,
 * with no checked exception declared.
 */
package com.cisco.bce.ui.compose;

import com.cisco.bce.applicationController.task.BaseTask;

class ResetStateTask extends BaseTask {

    final ComposePresenter owner;

    ResetStateTask(ComposePresenter owner) {
        this.owner = owner;
    }

    @Override
    public Object compute() {
        owner.requestPassword(getArguments());
        return null;
    }

}

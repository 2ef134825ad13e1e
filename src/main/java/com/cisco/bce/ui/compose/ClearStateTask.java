/*
 * Hands the task arguments to the owning presenter's showFolderSetup during compute and returns
 * null, with no checked exception declared.
 */
package com.cisco.bce.ui.compose;

import com.cisco.bce.applicationController.task.BaseTask;

class ClearStateTask extends BaseTask {

    final ComposePresenter owner;

    ClearStateTask(ComposePresenter owner) {
        this.owner = owner;
    }

    @Override
    public Object compute() {
        owner.showFolderSetup(getArguments());
        return null;
    }

}

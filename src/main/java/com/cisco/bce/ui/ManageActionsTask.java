/*
 * BaseTask whose computation passes the task's arguments to the activity's handleResponse and
 * yields null; a StateSavedException from the activity propagates out of compute.
 */
package com.cisco.bce.ui;

import com.cisco.bce.applicationController.task.BaseTask;
import com.cisco.bce.ui.exception.StateSavedException;

class ManageActionsTask extends BaseTask {

    final ManageActionsActivity activity;

    ManageActionsTask(ManageActionsActivity activity) {
        this.activity = activity;
    }

    @Override
    public Object compute() throws StateSavedException {
        activity.handleResponse(getArguments());
        return null;
    }
}

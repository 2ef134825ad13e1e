/*
 * A task registered for the remove wrapper view; running it starts the fragment's deleteMessage
 * flow.
 */
package com.cisco.bce.fragment;

import com.cisco.bce.applicationController.task.BaseTask;

/*package*/ class DeleteAction extends BaseTask {
    final ReadMessageFragment owner;

    DeleteAction(ReadMessageFragment owner) {
        super();
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.deleteMessage();
    }
}

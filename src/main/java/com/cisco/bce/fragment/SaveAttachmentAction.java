/*
 * Runs when the file manager returns OK for request code 1, passing that result's extras to
 * saveAttachmentIfAbsent.
 */
package com.cisco.bce.fragment;

import com.cisco.bce.applicationController.task.BaseTask;

/*package*/ class SaveAttachmentAction extends BaseTask {
    final ReadMessageFragment owner;

    SaveAttachmentAction(ReadMessageFragment owner) {
        super();
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.saveAttachmentIfAbsent(getArguments());
    }
}

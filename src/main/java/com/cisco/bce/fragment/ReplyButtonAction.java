/*
 * A task registered for the landscape reply button; running it opens compose in REPLY mode for the
 * shown message.
 */
package com.cisco.bce.fragment;

import com.cisco.bce.applicationController.task.BaseTask;

/*package*/ class ReplyButtonAction extends BaseTask {
    final ReadMessageFragment owner;

    ReplyButtonAction(ReadMessageFragment owner) {
        super();
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.compose(FragmentType.REPLY);
    }
}

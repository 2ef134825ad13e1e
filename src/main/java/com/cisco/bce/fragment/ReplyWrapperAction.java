/*
 * A task registered for the reply wrapper view; it opens compose in REPLY mode, the same as the
 * landscape reply button.
 */
package com.cisco.bce.fragment;

import com.cisco.bce.applicationController.task.BaseTask;

/*package*/ class ReplyWrapperAction extends BaseTask {
    final ReadMessageFragment owner;

    ReplyWrapperAction(ReadMessageFragment owner) {
        super();
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.compose(FragmentType.REPLY);
    }
}

/*
 * A task registered for the reply-all wrapper view; it opens compose in REPLY_ALL mode, the same
 * as the landscape reply-all button.
 */
package com.cisco.bce.fragment;

import com.cisco.bce.applicationController.task.BaseTask;

/*package*/ class ReplyAllWrapperAction extends BaseTask {
    final ReadMessageFragment owner;

    ReplyAllWrapperAction(ReadMessageFragment owner) {
        super();
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.compose(FragmentType.REPLY_ALL);
    }
}

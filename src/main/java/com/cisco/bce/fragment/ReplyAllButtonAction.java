/*
 * A task registered for the landscape reply-all button; running it opens compose in REPLY_ALL mode
 * for the shown message.
 */
package com.cisco.bce.fragment;

import com.cisco.bce.applicationController.task.BaseTask;

/*package*/ class ReplyAllButtonAction extends BaseTask {
    final ReadMessageFragment owner;

    ReplyAllButtonAction(ReadMessageFragment owner) {
        super();
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.compose(FragmentType.REPLY_ALL);
    }
}

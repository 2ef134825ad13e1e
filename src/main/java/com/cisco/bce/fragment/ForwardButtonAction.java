/*
 * A task registered for the landscape forward button; running it opens compose in FORWARD mode
 * through the owning fragment.
 */
package com.cisco.bce.fragment;

import com.cisco.bce.applicationController.task.BaseTask;

/*package*/ class ForwardButtonAction extends BaseTask {
    final ReadMessageFragment owner;

    ForwardButtonAction(ReadMessageFragment owner) {
        super();
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.compose(FragmentType.FORWARD);
    }
}

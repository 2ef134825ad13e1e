/*
 * Task bound to a login fragment that, when run, passes its own arguments bundle to
 * toggleRecipientsExpanded.
 */
package com.cisco.bce.fragment;

import com.cisco.bce.applicationController.task.BaseTask;

class ReloadTask extends BaseTask {
    final LoginFragment suggestionFragment;

    ReloadTask(LoginFragment instance) {
        suggestionFragment = instance;
    }

    @Override
    public void run() {
        suggestionFragment.toggleRecipientsExpanded(getArguments());
    }
}

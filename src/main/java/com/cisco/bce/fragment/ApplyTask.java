/*
 * Task bound to a login fragment that, when run, passes its own arguments bundle to that
 * fragment's showRecipientDropdown.
 */
package com.cisco.bce.fragment;

import com.cisco.bce.applicationController.task.BaseTask;

class ApplyTask extends BaseTask {
    final LoginFragment suggestionFragment;

    ApplyTask(LoginFragment instance) {
        suggestionFragment = instance;
    }

    @Override
    public void run() {
        suggestionFragment.showRecipientDropdown(getArguments());
    }
}

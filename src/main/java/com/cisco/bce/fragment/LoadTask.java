/*
 * Task bound to a login fragment that, when run, passes its own arguments bundle to the fragment's
 * focusPassword.
 */
package com.cisco.bce.fragment;

import com.cisco.bce.applicationController.task.BaseTask;

class LoadTask extends BaseTask {
    final LoginFragment suggestionFragment;

    LoadTask(LoginFragment instance) {
        suggestionFragment = instance;
    }

    @Override
    public void run() {
        suggestionFragment.focusPassword(getArguments());
    }
}

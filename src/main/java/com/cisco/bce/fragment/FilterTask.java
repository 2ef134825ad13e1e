/*
 * Task bound to a login fragment that, when run, passes its own arguments bundle to the fragment's
 * onForgotPassword.
 */
package com.cisco.bce.fragment;

import com.cisco.bce.applicationController.task.BaseTask;

class FilterTask extends BaseTask {
    final LoginFragment suggestionFragment;

    FilterTask(LoginFragment instance) {
        suggestionFragment = instance;
    }

    @Override
    public void run() {
        suggestionFragment.onForgotPassword(getArguments());
    }
}

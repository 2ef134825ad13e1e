/*
 * Task bound to a login fragment that, when run, calls its onSubmit method with no arguments.
 */
package com.cisco.bce.fragment;

import com.cisco.bce.applicationController.task.BaseTask;

class RefreshTask extends BaseTask {
    final LoginFragment suggestionFragment;

    RefreshTask(LoginFragment instance) {
        suggestionFragment = instance;
    }

    @Override
    public void run() {
        suggestionFragment.onSubmit();
    }
}

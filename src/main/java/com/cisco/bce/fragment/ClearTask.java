/*
 * Task bound to a login fragment that, when run, calls setupHighSecurity on it with no arguments.
 */
package com.cisco.bce.fragment;

import com.cisco.bce.applicationController.task.BaseTask;

class ClearTask extends BaseTask {
    final LoginFragment suggestionFragment;

    ClearTask(LoginFragment instance) {
        suggestionFragment = instance;
    }

    @Override
    public void run() {
        suggestionFragment.setupHighSecurity();
    }
}

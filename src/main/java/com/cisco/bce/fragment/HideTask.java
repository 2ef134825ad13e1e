/*
 * Task bound to a login fragment that, when run, calls setupLowSecurity on it with no arguments.
 */
package com.cisco.bce.fragment;

import com.cisco.bce.applicationController.task.BaseTask;

class HideTask extends BaseTask {
    final LoginFragment suggestionFragment;

    HideTask(LoginFragment instance) {
        suggestionFragment = instance;
    }

    @Override
    public void run() {
        suggestionFragment.setupLowSecurity();
    }
}

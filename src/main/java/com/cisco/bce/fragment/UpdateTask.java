/*
 * Task bound to a login fragment that, when run, calls setupLowSecurityOffline on it with no
 * arguments.
 */
package com.cisco.bce.fragment;

import com.cisco.bce.applicationController.task.BaseTask;

class UpdateTask extends BaseTask {
    final LoginFragment suggestionFragment;

    UpdateTask(LoginFragment instance) {
        suggestionFragment = instance;
    }

    @Override
    public void run() {
        suggestionFragment.setupLowSecurityOffline();
    }
}

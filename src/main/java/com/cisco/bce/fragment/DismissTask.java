/*
 * Task bound to a login fragment that, when run, calls setupLowSecurityReply on it with no
 * arguments.
 */
package com.cisco.bce.fragment;

import com.cisco.bce.applicationController.task.BaseTask;

class DismissTask extends BaseTask {
    final LoginFragment suggestionFragment;

    DismissTask(LoginFragment instance) {
        suggestionFragment = instance;
    }

    @Override
    public void run() {
        suggestionFragment.setupLowSecurityReply();
    }
}

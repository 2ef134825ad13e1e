/*
 * Task bound to a login fragment that, when run, calls setupMediumSecurityReply on it with no
 * arguments.
 */
package com.cisco.bce.fragment;

import com.cisco.bce.applicationController.task.BaseTask;

class ResetTask extends BaseTask {
    final LoginFragment suggestionFragment;

    ResetTask(LoginFragment instance) {
        suggestionFragment = instance;
    }

    @Override
    public void run() {
        suggestionFragment.setupMediumSecurityReply();
    }
}

/*
 * Task bound to a login fragment that, when run, calls setupHighSecurityReply on it with no
 * arguments.
 */
package com.cisco.bce.fragment;

import com.cisco.bce.applicationController.task.BaseTask;

class SelectTask extends BaseTask {
    final LoginFragment suggestionFragment;

    SelectTask(LoginFragment instance) {
        suggestionFragment = instance;
    }

    @Override
    public void run() {
        suggestionFragment.setupHighSecurityReply();
    }
}

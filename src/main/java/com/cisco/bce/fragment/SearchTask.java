/*
 * Task bound to a login fragment that, when run, calls setupHighSecurityOffline on it with no
 * arguments.
 */
package com.cisco.bce.fragment;

import com.cisco.bce.applicationController.task.BaseTask;

class SearchTask extends BaseTask {
    final LoginFragment suggestionFragment;

    SearchTask(LoginFragment instance) {
        suggestionFragment = instance;
    }

    @Override
    public void run() {
        suggestionFragment.setupHighSecurityOffline();
    }
}

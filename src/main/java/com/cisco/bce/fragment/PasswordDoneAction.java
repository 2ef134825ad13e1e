/*
 * Task that submits the login form when the password field's editor reports action 6 (done), as
 * registered in LoginFragment2.
 */
package com.cisco.bce.fragment;

import com.cisco.bce.applicationController.task.BaseTask;

class PasswordDoneAction extends BaseTask {

    /**
     * {@inheritDoc}
     */
    @Override
    public void run () {
        this.fragment.submit(this.getArguments());
    }

    protected PasswordDoneAction (final LoginFragment2 fragment) {
        this.fragment = fragment;
    }

    /* containing fragment */
    final private LoginFragment2 fragment;
}

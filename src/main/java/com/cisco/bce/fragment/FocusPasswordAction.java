/*
 * Task that moves focus to the login fragment's password field, passing along its arguments;
 * LoginFragment2 registers it for the login field's editor action 5.
 */
package com.cisco.bce.fragment;

import com.cisco.bce.applicationController.task.BaseTask;

class FocusPasswordAction extends BaseTask {

    /**
     * {@inheritDoc}
     */
    @Override
    public void run () {
        this.fragment.focusPassword(this.getArguments());
    }

    protected FocusPasswordAction (final LoginFragment2 fragment) {
        this.fragment = fragment;
    }

    /* containing fragment */
    final private LoginFragment2 fragment;
}

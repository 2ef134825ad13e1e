/*
 * Task mapped to the submit button's id; it runs the login fragment's submit, which validates the
 * fields and passes the result to the host.
 */
package com.cisco.bce.fragment;

import com.cisco.bce.applicationController.task.BaseTask;

class SubmitAction extends BaseTask {
    protected SubmitAction (final LoginFragment2 fragment) {
        this.fragment = fragment;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void run () {
        this.fragment.submit(this.getArguments());
    }

    /* containing fragment */
    final private LoginFragment2 fragment;
}

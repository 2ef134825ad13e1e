/*
 * Runnable that calls focusRecipientsIfVisible on the login fragment when run.
 */
package com.cisco.bce.fragment;

class PresentRunnable implements Runnable {
    final LoginFragment suggestionFragment;

    PresentRunnable(LoginFragment instance) {
        suggestionFragment = instance;
    }

    @Override
    public void run() {
        suggestionFragment.focusRecipientsIfVisible();
    }
}

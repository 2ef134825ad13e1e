/*
 * Runnable that closes the suggestion drop-down of the login fragment's login field when run.
 */
package com.cisco.bce.fragment;

class ClearDropDownRunnable implements Runnable {
    final LoginFragment suggestionFragment;

    ClearDropDownRunnable(LoginFragment instance) {
        suggestionFragment = instance;
    }

    @Override
    public void run() {
        suggestionFragment.views.getLoginField().dismissDropDown();
    }
}

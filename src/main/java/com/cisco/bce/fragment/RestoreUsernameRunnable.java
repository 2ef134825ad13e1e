/*
 * Runnable that LoginFragment2 posts 300 ms after the keyboard appears, to scroll the login field
 * into view.
 */
package com.cisco.bce.fragment;

class RestoreUsernameRunnable implements Runnable {
    /**
     * @see Runnable#run()
     */
    @Override
    public void run () {
        this.fragment.restoreUsername();
    }

    protected RestoreUsernameRunnable (final LoginFragment2 fragment) {
        this.fragment = fragment;
    }

    final private LoginFragment2 fragment;
}

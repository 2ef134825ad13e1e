/*
 * A header toggle posted after state restore, so that the saved expanded state is redrawn on the
 * views.
 */
package com.cisco.bce.fragment;

/*package*/ class ToggleExpandRunnable implements Runnable {
    final ReadMessageFragment owner;

    ToggleExpandRunnable(ReadMessageFragment owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.toggleExpanded();
    }
}

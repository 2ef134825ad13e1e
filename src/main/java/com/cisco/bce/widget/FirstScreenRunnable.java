/*
 * A Runnable that, when run, makes the given ThreeScreenHolder animate to the left.
 */
package com.cisco.bce.widget;

class FirstScreenRunnable implements Runnable {
    final ThreeScreenHolder holder;

    FirstScreenRunnable(ThreeScreenHolder holder) {
        this.holder = holder;
    }

    public void run() {
        holder.animateToLeft();
    }
}

/*
 * A Runnable that, when run, makes the given ThreeScreenHolder animate to the right.
 */
package com.cisco.bce.widget;

class SecondScreenRunnable implements Runnable {
    final ThreeScreenHolder holder;

    SecondScreenRunnable(ThreeScreenHolder holder) {
        this.holder = holder;
    }

    public void run() {
        holder.animateToRight();
    }
}

/*
 * Starts a MarginAnimation on the holder's left layout, from 0 to its negative width, using the
 * holder's interpolator and duration.
 */
package com.cisco.bce.widget;

import android.view.animation.Animation;

import com.cisco.bce.animation.MarginAnimation;

class SlideOutRunnable implements Runnable {
    final ThreeScreenHolder holder;

    SlideOutRunnable(ThreeScreenHolder holder) {
        this.holder = holder;
    }
    
    public void run() {
        // Until the left layout exists, this runnable reposts itself every 100 ms and checks
        // again.
        if (holder.leftLayout == null) {
            holder.postDelayed(this, 100);
        } else {
            final Animation slideOut = new MarginAnimation(holder.leftLayout, 0, -holder.leftLayout.getWidth(), 0, 0);
            slideOut.setInterpolator(holder.interpolator);
            slideOut.setDuration(holder.animationDuration);
            holder.leftLayout.startAnimation(slideOut);
        }
    }
}

/*
 * Starts a MarginAnimation on the holder's left layout, from its negative width to 0, using the
 * holder's interpolator and duration.
 */
package com.cisco.bce.widget;

import android.view.animation.Animation;

import com.cisco.bce.animation.MarginAnimation;

class SlideInRunnable implements Runnable {
    final ThreeScreenHolder holder;

    SlideInRunnable(ThreeScreenHolder holder) {
        this.holder = holder;
    }

    public void run() {
        // Until the left layout exists, this runnable reposts itself every 100 ms and checks
        // again.
        if (holder.leftLayout == null) {
            holder.postDelayed(this, 100);
        } else {
            final Animation slideIn = new MarginAnimation(holder.leftLayout, -holder.leftLayout.getWidth(), 0.0F, 0.0F, 0.0F);
            slideIn.setInterpolator(holder.interpolator);
            slideIn.setDuration(holder.animationDuration);
            holder.leftLayout.startAnimation(slideIn);
        }
    }
}

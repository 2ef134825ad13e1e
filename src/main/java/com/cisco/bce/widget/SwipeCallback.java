/*
 * Receives a swipe's current distance and, on release, whether it passed the threshold.
 */
package com.cisco.bce.widget;

import android.view.View;

public interface SwipeCallback
{

    public abstract void onSwipeMoved(View view, int i);

    public abstract void onSwipeReleased(View view, boolean flag);
}

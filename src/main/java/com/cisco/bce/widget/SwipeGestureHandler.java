/*
 * Turns touch events on a ManageView into downward swipe notifications for an optional
 * SwipeCallback. A down event records the start Y. Move and up events measure the drag from that
 * point, scaled by how long the finger has been down. onTouch and handleTouch dispatch events the
 * same way. The result is true only for a move past the start threshold or an up past the release
 * threshold.
 */
package com.cisco.bce.widget;

import android.view.MotionEvent;
import android.view.View;

class SwipeGestureHandler
{
    private SwipeCallback swipeListener;
    private float startY;
    private float lastY;

    SwipeGestureHandler()
    {
    }

    /**
     * Down only resets the start point and always returns false, so a later move or up is measured
     * from here.
     */
    private boolean onActionDown(ManageView view, MotionEvent motionEvent)
    {
        startY = motionEvent.getY();
        return false;
    }

    private boolean onActionUp(ManageView view, MotionEvent motionEvent)
    {
        boolean flag = false;
        if(view.isEnabled())
        {
            long l = motionEvent.getEventTime() - motionEvent.getDownTime();
            lastY = motionEvent.getY();
            // A release counts as a swipe once the scaled distance reaches 100dp. For example, at
            // density 2 a 300px drag held for one second scales to 150px, which is under the 200px
            // threshold. The listener hears every release on an enabled view, whether or not it
            // passed.
            double d = lastY - startY;
            // the swipe distance is scaled down for gestures shorter than two seconds
            if(Math.round((int)(Math.min(l / 2000.0, 1.0) * d)) - Math.round(100F * view.getContext().getResources().getDisplayMetrics().density) >= 0)
                flag = true;
            notifyReleased(view, flag);
        }
        return flag;
    }

    private boolean onActionMove(ManageView view, MotionEvent motionEvent)
    {
        boolean flag = false;
        if(view.isEnabled())
        {
            long l = motionEvent.getEventTime() - motionEvent.getDownTime();
            double d = motionEvent.getY() - startY;
            // Drags under 10dp are not reported, and larger ones are capped at 100dp, so the
            // listener sees values from 10dp to 100dp. An upward drag is negative and is never
            // reported.
            int i = Math.round((int)(Math.min(l / 2000.0, 1.0) * d));
            if(i >= Math.round(10F * view.getContext().getResources().getDisplayMetrics().density))
            {
                notifyMoved(view, Math.min(i, Math.round(100F * view.getContext().getResources().getDisplayMetrics().density)));
                flag = true;
            }
        }
        return flag;
    }

    /**
     * Both notify methods do nothing while no listener has been set.
     */
    public void notifyMoved(View view, int i)
    {
        if(swipeListener != null)
            swipeListener.onSwipeMoved(view, i);
    }

    public void notifyReleased(View view, boolean flag)
    {
        if(swipeListener != null)
            swipeListener.onSwipeReleased(view, flag);
    }

    public void setSwipeListener(SwipeCallback swipeCallback)
    {
        swipeListener = swipeCallback;
    }

    public boolean onTouch(ManageView view, MotionEvent motionEvent)
    {
        boolean flag = false;
        // Action codes 0, 2 and 1 are MotionEvent.ACTION_DOWN, ACTION_MOVE and ACTION_UP; any
        // other action returns false.
        if(motionEvent.getAction() == 0)
            flag = onActionDown(view, motionEvent);
        else if(motionEvent.getAction() == 2)
            flag = onActionMove(view, motionEvent);
        else if(motionEvent.getAction() == 1)
            flag = onActionUp(view, motionEvent);
        return flag;
    }

    public boolean handleTouch(ManageView view, MotionEvent motionEvent)
    {
        boolean flag = false;
        if(motionEvent.getAction() == 0)
            flag = onActionDown(view, motionEvent);
        else if(motionEvent.getAction() == 2)
            flag = onActionMove(view, motionEvent);
        else if(motionEvent.getAction() == 1)
            flag = onActionUp(view, motionEvent);
        return flag;
    }
}

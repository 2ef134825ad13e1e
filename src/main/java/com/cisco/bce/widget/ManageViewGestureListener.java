/*
 * A gesture listener that drives a ManageView$SimpleModel's vertical scrolling. A down touch stops
 * any running scroll and schedules a redraw. A fling passes the vertical velocity to the model. A
 * scroll moves the model by the vertical distance and sets its ignoreNextTouch flag.
 */
package com.cisco.bce.widget;

import android.annotation.SuppressLint;
import android.os.Build;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.cisco.bce.R;

class ManageViewGestureListener extends GestureDetector.SimpleOnGestureListener {
    final ManageView$SimpleModel model;

    ManageViewGestureListener(ManageView$SimpleModel model) {
        this.model = model;
    }

    @SuppressLint("NewApi")
    @Override
    public boolean onDown(MotionEvent e) {
        model.scroller.forceFinished(true);
        // postInvalidateOnAnimation needs API 16, so older devices redraw after a 10 ms delay
        // instead.
        if (Build.VERSION.SDK_INT >= 16) {
            model.view.postInvalidateOnAnimation();
        } else {
            model.view.postInvalidateDelayed(10);
        }
        // Returning true from onDown lets GestureDetector go on to report scroll and fling for
        // this gesture.
        return true;
    }

    @Override
    public boolean onFling(MotionEvent downEvent, MotionEvent moveEvent, float velocityX, float velocityY) {
        model.fling(velocityY);
        return true;
    }

    @Override
    public boolean onScroll(MotionEvent downEvent, MotionEvent moveEvent, float distanceX, float distanceY) {
        model.scrollBy(distanceY);
        int newSelectedDelta = Math.round(downEvent.getY() - moveEvent.getY());
        int itemHeight = model.view.getResources().getDimensionPixelSize(R.dimen.indentMedium);
        model.ignoreNextTouch = true;
        return true;
    }
}

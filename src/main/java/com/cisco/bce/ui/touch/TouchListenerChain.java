package com.cisco.bce.ui.touch;

import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Run a series of touch listeners, stopping if one returns true
 * 
 */
public class TouchListenerChain implements View.OnTouchListener {
    /**
     * Starts empty, so touches are never claimed until listeners are added.
     */
    private List listeners;

    public TouchListenerChain() {
        listeners = new ArrayList();
    }

    public void addListener(View.OnTouchListener listener) {
        listeners.add(listener);
    }

    public void clearListeners() {
        listeners.clear();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        boolean bClaimed = false;
        /*
         * Use a copy to protect against a listener removing itself when active.
         */
        List listenersCopy = new ArrayList(listeners);
        for (Iterator it = listenersCopy.iterator(); it.hasNext();) {
            View.OnTouchListener listener = (View.OnTouchListener) it.next();
            // The assignment keeps the last listener's result, so false is returned when none
            // claims the event.
            if ((bClaimed = listener.onTouch(v, event))) {
                break;
            }
        }
        return bClaimed;
    }
}

/*
 * A touch listener that dismisses the owning view's popup window on any touch event and returns
 * true, which consumes the event.
 */
package com.cisco.bce.widget;

import android.view.MotionEvent;
import android.view.View;

class DismissPopupOnTouchListener implements View.OnTouchListener {
    final BubblesMultiAutoCompleteTextView view;

    DismissPopupOnTouchListener(final BubblesMultiAutoCompleteTextView view) {
        this.view = view;
    }

    @Override
    public boolean onTouch(final View v, final MotionEvent event) {
        this.view.popupWindow.dismiss();
        return true;
    }
}

/*
 * A clickable text span that, when tapped, shows one bubble model's name and address in the owning
 * view's popup.
 */
package com.cisco.bce.widget;

import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

class BubbleClickSpan extends ClickableSpan {
    final BubblesMultiAutoCompleteTextView view;
    final BubblesMultiAutoCompleteTextView.BubbleModel model;

    BubbleClickSpan(final BubblesMultiAutoCompleteTextView view, final BubblesMultiAutoCompleteTextView.BubbleModel model) {
        super();
        this.view = view;
        this.model = model;
    }
    
    /**
     * Every span writes into the same popupView and popupWindow of its view, so each tap replaces
     * whatever text the last tapped bubble put there.
     */
    public void onClick(final View widget) {
        ((TextView)view.popupView.findViewById(android.R.id.text1)).setText(this.model.getName());
        ((TextView)view.popupView.findViewById(android.R.id.text2)).setText(this.model.getAddress());
        // Offsets 0,0 with CENTER_HORIZONTAL | TOP place the popup horizontally centred at the top
        // of the root view's window.
        this.view.popupWindow.showAtLocation(this.view.getRootView(), Gravity.CENTER_HORIZONTAL | Gravity.TOP, 0, 0);
    }
}

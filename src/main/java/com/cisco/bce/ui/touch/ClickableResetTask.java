package com.cisco.bce.ui.touch;

import android.view.View;

/**
 * Sets the clickability of a view, reverting back to true/enabled when run.
 * 
 */
class ClickableResetTask implements Runnable {
    private View view;

    public ClickableResetTask(View view) {
        this.view = view;
        view.setClickable(false);
    }

    @Override
    public void run() {
        view.setClickable(true);
    }
}

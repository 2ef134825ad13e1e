package com.cisco.bce.ui.touch;

import android.os.Handler;
import android.view.View;

/**
 * This click listener is intended to delay subsequent clicks by a pre-set time.
 * 
 */
public class ClickDelayListener implements View.OnClickListener {
    private Handler handler;

    public ClickDelayListener(Handler handler) {
        this.handler = handler;
    }

    @Override
    public void onClick(View view) {
        ClickableResetTask resetTask = new ClickableResetTask(view);
        handler.postDelayed(resetTask, 2000);
    }

}

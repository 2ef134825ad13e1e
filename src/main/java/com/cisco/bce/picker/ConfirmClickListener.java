/*
 * A button click listener that sends every click to its owning dialog's confirm method.
 */
package com.cisco.bce.picker;

import android.view.View;

class ConfirmClickListener implements View.OnClickListener {
    final NumberPickerDialog dialog;

    ConfirmClickListener(NumberPickerDialog dialog) {
        this.dialog = dialog;
    }

    @Override public void onClick(View v) {
        dialog.confirm();
    }
}

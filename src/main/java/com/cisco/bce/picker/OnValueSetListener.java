/*
 * A callback that receives the NumberPicker and the value chosen in it.
 */
package com.cisco.bce.picker;

import android.widget.NumberPicker;

public interface OnValueSetListener {
    public abstract void onValueSet(NumberPicker picker, int newVal);
}

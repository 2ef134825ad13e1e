/*
 * A callback that reports a DurationPicker's duration as hours, minutes and seconds.
 */
package com.cisco.bce.picker;

import com.cisco.bce.widget.DurationPicker;

public interface OnDurationSetListener {
    public abstract void onDurationSet(DurationPicker view, int hours, int minutes, int seconds);

}

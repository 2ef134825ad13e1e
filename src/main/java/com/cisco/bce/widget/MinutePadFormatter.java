/*
 * Shows each minute value of a NumberPicker with at least two digits, so 9 shows as 09; the picker
 * reference is kept but never read.
 */
package com.cisco.bce.widget;

import android.widget.NumberPicker;

class MinutePadFormatter implements NumberPicker.Formatter {
    final DurationPicker durationPicker;

    MinutePadFormatter(DurationPicker durationPicker1)
    {
        super();
        durationPicker = durationPicker1;
    }

    @Override
    public String format(int value) {
        return String.format("%02d", Integer.valueOf(value));
    }
}

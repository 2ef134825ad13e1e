/*
 * Formats each day value of a NumberPicker with at least two digits, so 7 shows as 07 and 123
 * stays 123.
 */
package com.cisco.bce.widget;

import android.widget.NumberPicker;

class DayPadFormatter implements NumberPicker.Formatter {

    final DurationPicker durationPicker;

    DayPadFormatter(DurationPicker dp) {
        durationPicker = dp;
    }

    @Override
    public String format(int value) {
        return String.format("%02d", Integer.valueOf(value));
    }
}

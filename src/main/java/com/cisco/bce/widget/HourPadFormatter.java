/*
 * Pads each hour value a NumberPicker displays to at least two digits, so 5 appears as 05; the
 * stored picker is never read.
 */
package com.cisco.bce.widget;

import android.widget.NumberPicker;

class HourPadFormatter
        implements NumberPicker.Formatter
{
    final DurationPicker durationPicker;

    HourPadFormatter(DurationPicker durationPicker)
    {
        super();
        this.durationPicker = durationPicker;
    }

    @Override
    public String format(int value) {
        return String.format("%02d", Integer.valueOf(value));
    }
}

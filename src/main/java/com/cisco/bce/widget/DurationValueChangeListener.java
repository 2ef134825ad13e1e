/*
 * Applies a spin of the DurationPicker's day, hour or minute wheel to the stored total duration in
 * minutes. The new total is kept only if RangeUtils finds it between the picker's min and max.
 * Otherwise the previous value comes back, a message is logged and a toast is shown.
 */
package com.cisco.bce.widget;

import android.widget.NumberPicker;
import android.widget.Toast;

import com.cisco.bce.R;
import com.cisco.bce.applicationController.ApplicationContext;
import com.cisco.bce.utils.RangeUtils;

class DurationValueChangeListener implements NumberPicker.OnValueChangeListener {

    final DurationPicker durationPicker;

    DurationValueChangeListener(DurationPicker durationPicker1) {
        super();
        durationPicker = durationPicker1;
    }

    @Override
    public void onValueChange(NumberPicker numberPicker, int oldVal, int newVal) {
        // Splits the stored minute total into parts; for example, 1500 gives 1 day, 1 hour and 0
        // minutes.
        int prevDays = durationPicker.duration / 60 / 24;
        int prevHours = durationPicker.duration / 60 % 24;
        int prevMinutes = durationPicker.duration % 60;

        int newD = prevDays;
        int newH = prevHours;
        int newM = prevMinutes;

        // Only the spun wheel's part moves, by newVal - oldVal. A picker that is none of the three
        // wheels is ignored.
        if (numberPicker == durationPicker.daysPicker) {
            newD = newVal - oldVal + prevDays;
        } else {
            if (numberPicker == durationPicker.hoursPicker) {
                newH = newVal - oldVal + prevHours;
            } else {
                if (numberPicker != durationPicker.minutesPicker) {
                    return;
                }
                newM = newVal - oldVal + prevMinutes;
            }
        }
        // Rebuilds the total; for example, on 1500, hours going from 1 to 2 gives 1440 + 120 + 0 =
        // 1560.
        int newValInMinutes = 1440 * newD + 60 * newH + newM;
        if(RangeUtils.isInRange(newValInMinutes, this.durationPicker.minDuration, this.durationPicker.maxDuration)) {
            durationPicker.setDuration(newD, newH, newM);
        } else {
            this.durationPicker.setDuration(prevDays, prevHours, prevMinutes);
            ApplicationContext.getAppComponent().onMessage(DurationPicker.class.getName() + ".onValueChange: User wanted to enter invalid value");
            Toast.makeText(this.durationPicker.getContext(), R.string.msg_invalid_value, Toast.LENGTH_SHORT).show();
        }
        // Runs on both the accepted and the restored path, so the wheels always show the stored
        // value before listeners hear of it.
        durationPicker.updatePickers();
        durationPicker.notifyDurationChanged();
    }
}

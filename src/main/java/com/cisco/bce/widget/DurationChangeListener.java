/*
 * Callback a DurationPicker fires with three int values when its duration changes.
 */
package com.cisco.bce.widget;

public interface DurationChangeListener
{
    public abstract void onDurationChanged(DurationPicker durationPicker, int i, int j, int k);
}

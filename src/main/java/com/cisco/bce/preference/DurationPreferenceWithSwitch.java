/*
 * Pairs a duration with an on/off switch in the preference row. The duration is stored under the
 * preference key in minutes for the MINUTES unit and in milliseconds otherwise. The constructor
 * reads the type and unit from raw XML attributes, and the switch texts, summaries and dependency
 * inversion from styled attributes. setTimeValue splits a value into days, hours and minutes,
 * keeps timeMillis, and derives the switch state through setChecked, which notifies the change
 * listener and persists the duration. onBindView inflates a fresh switch on each bind and wires it
 * to a check listener.
 */
package com.cisco.bce.preference;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Switch;

import com.cisco.bce.BceStyleables;
import com.cisco.bce.R;
import com.cisco.bce.picker.DurationDialog;
import com.cisco.bce.picker.OnDurationSetListener;
import com.cisco.bce.widget.DurationPicker;

public class DurationPreferenceWithSwitch extends DialogPreference {
  private final OnDurationSetListener pickerListener = new DurationSwitchSetListener(this);
  private final DurationSwitchCheckListener switchListener = new DurationSwitchCheckListener(this);
  /**
   * Switch state, which drives shouldDisableDependents and the switch drawn in onBindView.
   */
  boolean checked;
  /**
   * -100 means setMaxValue has not run, since that setter never stores anything below -1.
   * timeMillis is the current duration in millis, or -1 when unset.
   */
  long maxValue = -100, timeMillis;
  int days, hours, minutes;

  private Switch switchWidget;
  private CharSequence onText, offText;
  private CharSequence summaryOn, summaryOff;
  private long minValue = -100;
  private boolean invertDependency;
  private DurationSwitchChangeCallback changeValidator;
  private String type;
  DurationSwitchUnit unit;

  public DurationPreferenceWithSwitch(Context context) {
    this(context, null);
  }

  public DurationPreferenceWithSwitch(Context context, AttributeSet attrs) {
    this(context, attrs, android.R.attr.preferenceStyle);
  }

  public DurationPreferenceWithSwitch(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);

    final TypedArray a = getContext().obtainStyledAttributes(attrs, BceStyleables.DatePreference, defStyle, R.style.Holo_PreferenceDate);
    a.recycle();

    for (int i = 0; attrs != null && i < attrs.getAttributeCount(); i++) {
      String attr = attrs.getAttributeName(i);
      String val = attrs.getAttributeValue(i);
      if (attr.equalsIgnoreCase("Type")) {
        type = val;
      }
      if (attr.equalsIgnoreCase("unit")) {
        // valueOf throws IllegalArgumentException for any text that is not a DurationSwitchUnit
        // constant name.
        unit = DurationSwitchUnit.valueOf(val);
      }
    }

    if (unit == null) {
      unit = DurationSwitchUnit.MILLIS;
    }

    final TypedArray a2 = getContext().obtainStyledAttributes(
        attrs, BceStyleables.SwitchPreference, defStyle, R.style.Holo_PreferenceSwitch);
    // Styleable indexes 0 to 4 are read as on text, off text, summary on, summary off and invert
    // dependency.
    setSummaryOn(a2.getString(2));
    setSummaryOff(a2.getString(3));
    setOnText(a2.getString(0));
    setOffText(a2.getString(1));
    setInvertDependency(a2.getBoolean(4, false));
    a2.recycle();
  }

  private void setTimeValue(long duration) {
    // duration is in minutes for MINUTES units and in millis otherwise; -1 means unset and gives
    // timeMillis -1. For example, 1500 minutes gives 1 day, 1 hour, 0 minutes and 90,000,000 ms.
    if (duration != -1) {
      long totalMinutes = unit == DurationSwitchUnit.MINUTES ? duration : duration / (60 * 1000);
      days = (int) (((totalMinutes / 60) / 24));
      hours = (int) ((totalMinutes / 60) % 24);
      minutes = (int) (totalMinutes % 60);
      timeMillis = unit == DurationSwitchUnit.MINUTES ? duration * 60 * 1000 : duration;
    } else {
      days = hours = minutes = 0;
      timeMillis = -1;
    }

    syncDialog();

    // A duration of 0 or a negative value other than -1 turns the switch off; -1 and any positive
    // duration turn it on.
    if (duration != -1 && duration <= 0)
      setChecked(false);
    else
      setChecked(true);
  }

  @Override
  protected Dialog createDialog(Context context) {
    Dialog dialog;
    if ("with_checkBox".equalsIgnoreCase(type)) {
      // Bounds reach the dialog only when both setMinValue and setMaxValue have run; the
      // with_checkBox variants also pass timeMillis.
      if (minValue != -100 && maxValue != -100) {
        dialog = new DurationDialog(context, 0, pickerListener, days, hours, minutes, minValue, maxValue, timeMillis, context.getString(R.string.title_time_picker_dialog, getTitle().toString()), true, true, true, true);
      } else {
        dialog = new DurationDialog(context, pickerListener, days, hours, minutes, timeMillis, context.getString(R.string.title_time_picker_dialog, getTitle().toString()));
      }
    } else {
      if (minValue != -100 && maxValue != -100) {
        dialog = new DurationDialog(context, 0, pickerListener, days, hours, minutes, minValue, maxValue, timeMillis, context.getString(R.string.title_time_picker_dialog, getTitle().toString()), false, true, true, true);
      } else {
        dialog = new DurationDialog(context, pickerListener, days, hours, minutes, context.getString(R.string.title_time_picker_dialog, getTitle().toString()));
      }
    }
    dialog.setCancelable(true);
    return dialog;
  }

  protected String getStringOrDefault(TypedArray a, int index) {
    String vals = a.getString(index);
    if (vals == null || vals.length() == 0) {
      vals = String.valueOf(getTimeValue());
      // With no XML default, the switch starts on unless the stored value is 0; -1 counts as on.
      checked = timeMillis != 0;
    }
    return vals;
  }

  public void setMaxValue(long value) {
    // Every negative maximum collapses to -1, and a maximum of 0 keeps the switch disabled in
    // onBindView and setEnabled.
    maxValue = value < 0 ? -1 : value;
    notifyChanged();
  }

  public void setOffText(CharSequence offText) {
    this.offText = offText;
    notifyChanged();
  }

  public boolean isChecked() {
    return checked;
  }

  public long getTimeValue() {
    long time = getSharedPreferences().getLong(getKey(), 0);
    if (unit == DurationSwitchUnit.MINUTES
        && time != -1) {
      time = time * 60 * 1000;
    }
    timeMillis = time;
    return time;
  }

  public void setMinValue(long value) {
    minValue = value < 0 ? -1 : value;
  }

  public void setOnText(CharSequence onText) {
    this.onText = onText;
    notifyChanged();
  }

  public void setChecked(boolean checked) {
    if (this.checked != checked) {
      this.checked = checked;
    }
    // Without a change listener, only the field changes: nothing is persisted and neither
    // dependents nor views are notified.
    OnPreferenceChangeListener listener = getOnPreferenceChangeListener();
    if (listener != null) {
      long value;
      // timeMillis is converted back to the stored unit, so 5,400,000 ms becomes 90 for MINUTES.
      if (unit == DurationSwitchUnit.MINUTES && timeMillis != -1) {
        value = timeMillis / (60 * 1000);
      } else {
        value = timeMillis;
      }
      // What gets sent and stored is the duration, not the switch state; the switch state reaches
      // dependents only through shouldDisableDependents.
      boolean doAdditionalAction = listener.onPreferenceChange(this, value);
      if (doAdditionalAction) {
        SharedPreferences.Editor editor = getSharedPreferences().edit();

        editor.putLong(getKey(), value);

        editor.commit();
        notifyDependencyChange(shouldDisableDependents());
        notifyChanged();
      }
    }
  }

  public void setSummaryOff(CharSequence summaryOff) {
    this.summaryOff = summaryOff;
    // Redraws only when the summary being changed is the one currently shown.
    if (!isChecked())
      notifyChanged();
  }

  public void setInvertDependency(boolean invertDependency) {
    this.invertDependency = invertDependency;
  }

  public void setSummaryOn(CharSequence summaryOn) {
    this.summaryOn = summaryOn;
    if (isChecked())
      notifyChanged();
  }

  protected void syncDialog() {
    DurationDialog dialog = (DurationDialog) getDialog();
    if (dialog != null) {
      dialog.setDuration(days, hours, minutes, checked);
    }
  }

  public DurationSwitchUnit getUnit() {
    return unit;
  }

  public void onPickerChanged(DurationPicker picker, long date, int hours, int days, int minutes) {
    boolean doAdditionalAction = true;

    if (changeValidator != null) {
      // A validator refusal returns at once, leaving the switch and the stored value untouched.
      doAdditionalAction = changeValidator.onDurationSwitchChange(this, date, hours, days, minutes);
    }

    if (!doAdditionalAction) {
      return;
    }

    // Uses the same on/off rule as setTimeValue, and setChecked stores the duration held in
    // timeMillis.
    if (date != -1 && date <= 0)
      setChecked(false);
    else
      setChecked(true);
  }

  @Override
  @SuppressLint("NewApi")
  protected void onBindView(View view) {
    super.onBindView(view);

    // A new switch is inflated on every bind and replaces any switch already in the row, and the
    // on/off text given in XML is replaced by the resource strings.
    switchWidget = (Switch) LayoutInflater.from(getContext())
        .inflate(R.layout.widget_switch, null);
    LinearLayout row = (LinearLayout) view;
    // Walks backwards so that removing a child does not shift the indexes still to be visited.
    for (int i = row.getChildCount() - 1; i >= 0; i--) {
      if (row.getChildAt(i) instanceof Switch) {
        row.removeViewAt(i);
      }
    }
    row.addView(switchWidget);
    final Resources res = view.getContext().getResources();
    switchWidget.setSwitchMinWidth(res.getDimensionPixelSize(R.dimen.sizeBigLower));
    switchWidget.setSwitchPadding(res.getDimensionPixelSize(R.dimen.indentSmall));

    switchWidget.setThumbTextPadding(res.getDimensionPixelSize(R.dimen.indentSmaller));
    onText = res.getString(R.string.abc_capital_on);
    offText = res.getString(R.string.abc_capital_off);
    switchWidget.setChecked(checked);
    switchWidget.setTextOn(onText);
    switchWidget.setTextOff(offText);
    switchWidget.setOnCheckedChangeListener(switchListener);

    // A maxValue of 0 keeps the switch disabled even while the preference itself is enabled.
    switchWidget.setEnabled(isEnabled() && maxValue != 0);
  }

  @Override
  protected Object onGetDefaultValue(TypedArray a, int index) {
    return getStringOrDefault(a, index);
  }

  @Override
  protected void onSetInitialValue(boolean restoreValue, Object defaultValue) {
    // When restoring, the persisted long is read, with getTimeValue as the default if nothing is
    // persisted.
    Object initial = restoreValue ? getPersistedLong(getTimeValue()) : defaultValue;
    long value;

    try {

      if (initial instanceof Long) {
        ((Long) initial).longValue();
      } else {
        Long.parseLong(String.valueOf(initial));
      }

      // Any value whose text is not a long falls back to getTimeValue, which is in millis although
      // setTimeValue treats its input as minutes for MINUTES units.
      value = Long.parseLong((String.valueOf(initial)));

    } catch (Exception e) {
      value = getTimeValue();
    }

    setTimeValue(value);
  }

  @Override
  public void setEnabled(boolean enabled) {
    super.setEnabled(enabled);

    if (switchWidget != null) {
      // The switch exists only after a bind, and it follows the same maxValue rule as onBindView.
      switchWidget.setEnabled(enabled && maxValue != 0);
    }
  }

  @Override
  public boolean shouldDisableDependents() {
    // By Java precedence this reads invertDependency ? checked : (!checked || super). With
    // inversion, dependents are disabled while the switch is on; otherwise they are disabled while
    // it is off or when the superclass asks for it.
    return invertDependency ? checked : !checked || super.shouldDisableDependents();
  }

}

/*
 * Edits a duration held as a long under the preference key. The value is stored in minutes when
 * the XML unit is MINUTES and in milliseconds otherwise, and -1 is kept as an unset marker.
 * getSavedTime converts the stored value to millis. onSetInitialValue hands the initial value to
 * setTimeValue, which splits it into days, hours and minutes and pushes them to an existing
 * DurationDialog. onPickerChanged runs the optional validator and then the change listener,
 * converts millis back to the stored unit, and writes the result.
 */
package com.cisco.bce.preference;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import com.cisco.bce.BceStyleables;
import com.cisco.bce.R;
import com.cisco.bce.picker.DurationDialog;
import com.cisco.bce.picker.OnDurationSetListener;
import com.cisco.bce.widget.DurationPicker;

public class DurationPreference extends DialogPreference {
  private final OnDurationSetListener pickerListener = new DurationSetListener(this);
  /**
   * Parts of the current duration, used to seed the dialog and kept in step by setTimeValue.
   */
  int days, hours, minutes;
  private DurationUnit unit;
  private long lastValue;
  private DurationChangeCallback validator;
  private String type;

  private boolean showDays = true;
  private boolean showHours = true;
  private boolean showMinutes = true;

  /**
   * Set when the last value given to setTimeValue was -1 or lower; it is passed to the checkbox
   * dialog and to syncDialog.
   */
  private boolean unset = false;

  public DurationPreference(Context context) {
    this(context, null);
  }

  public DurationPreference(Context context, AttributeSet attrs) {
    this(context, attrs, android.R.attr.dialogPreferenceStyle);
  }

  public DurationPreference(Context context, AttributeSet attrs, int defStyle) {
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
        // valueOf throws IllegalArgumentException for any text that is not exactly a DurationUnit
        // constant name.
        unit = DurationUnit.valueOf(val);
      }
      // only_days hides the hour and minute pickers and leaves only days visible.
      if (attr.equalsIgnoreCase("pickers") && val.equals("only_days")) {
        showHours = false;
        showMinutes = false;
      }
    }

    if (unit == null) {
      unit = DurationUnit.MILLIS;
    }

  }

  public long getSavedTime() {
    long time = getSharedPreferences().getLong(getKey(), 0);
    // -1 is left as is so that unset survives the conversion; for example, 90 stored minutes
    // become 5,400,000 ms.
    if (unit == DurationUnit.MINUTES
        && time != -1) {
      time = time * 60 * 1000;
    }
    // lastValue is cached in millis and handed to the checkbox dialog.
    lastValue = time;
    return time;
  }

  @Override
  protected Dialog createDialog(Context context) {
    Dialog dialog;
    // The two dialog variants differ in the bounds, the last value, the checkbox flag and the
    // unset state they pass.
    if ("with_checkBox".equalsIgnoreCase(type))
      dialog = new DurationDialog(context, 0, pickerListener, days, hours, minutes, 0, -1, lastValue, context.getString(R.string.title_time_picker_dialog, getTitle().toString()), true, unset, showDays, showHours, showMinutes);
    else
      dialog = new DurationDialog(context, 0, pickerListener, days, hours, minutes, -100, -100, 0, context.getString(R.string.title_time_picker_dialog, getTitle().toString()), false, showDays, showHours, showMinutes);

    dialog.setCancelable(true);
    return dialog;
  }

  protected String getStringOrDefault(TypedArray a, int index) {
    String vals = a.getString(index);
    if (vals == null || vals.length() == 0) {
      vals = String.valueOf(getSavedTime());
    }
    return vals;
  }

  public void setTimeValue(long duration) {
    // Any value of -1 or below clears the parts and marks the duration unset.
    if (duration <= -1) {
      days = hours = minutes = 0;
      unset = true;
    } else {
      unset = false;
      if (unit == DurationUnit.MILLIS) {
        // MILLIS input is cut to whole minutes first. For example, 5,400,000 ms gives 90 minutes,
        // which splits into 0 days, 1 hour and 30 minutes.
        duration = duration / (60 * 1000);
      }
      days = (int) (((duration / 60) / 24));
      hours = (int) ((duration / 60) % 24);
      minutes = (int) (duration % 60);
    }

    syncDialog();
  }

  public boolean onPickerChanged(DurationPicker picker, long date, int hours, int days, int minutes) {
    boolean doAdditionalAction = true;
    if (validator != null) {
      doAdditionalAction = validator.onDurationChange(this, date, hours, days, minutes);
    }
    // A validator refusal returns true and stores nothing, whereas a listener refusal returns
    // false.
    if (!doAdditionalAction) {
      return true;
    }
    OnPreferenceChangeListener listener = getOnPreferenceChangeListener();
    long value = date;
    // The picker reports millis, but MINUTES stores whole minutes: 5,400,000 becomes 90, while -1
    // stays -1.
    if (unit == DurationUnit.MINUTES && date != -1) {
      value = date / (60 * 1000);
    }
    if (listener != null) {
      doAdditionalAction = listener.onPreferenceChange(this, value);
    }
    if (doAdditionalAction) {
      // lastValue stays in millis even when minutes are stored.
      lastValue = date;
      SharedPreferences.Editor editor = getSharedPreferences().edit();

      editor.putLong(getKey(), value);

      editor.commit();
    }
    return doAdditionalAction;
  }

  /**
   * Requires a dialog that has already been created, since the cast result is dereferenced
   * directly.
   */
  public void refreshDialog() {
    ((DurationDialog) getDialog()).reset();
  }

  protected void syncDialog() {
    DurationDialog dialog = (DurationDialog) getDialog();
    if (dialog != null) {
      dialog.setDuration(days, hours, minutes, unset);
    }
  }

  public DurationUnit getUnit() {
    return unit;
  }

  @Override
  protected Object onGetDefaultValue(TypedArray a, int index) {
    return getStringOrDefault(a, index);
  }

  @Override
  protected void onSetInitialValue(boolean restoreValue, Object defaultValue) {
    Object initial = restoreValue ? getPersistedLong(getSavedTime()) : defaultValue;
    long value;

    try {

      if (initial instanceof Long) {
        value =  ((Long)initial).longValue();
      } else {
        // A null default or text that is not a long makes parseLong throw, so the stored value is
        // used instead.
        value = Long.parseLong(String.valueOf(initial));
      }

    } catch (Exception e) {
      value = getSavedTime();
    }

    setTimeValue(value);
  }

}

/*
 * Stores a single date and time as epoch milliseconds under the preference key and edits it
 * through a DateTimeDialog. At startup, onSetInitialValue turns the persisted or default value
 * into a long. setDateTime then splits that long into the year, month, day, hour and minute
 * fields, and createDialog seeds the picker with those fields. onDateTimeChanged asks the change
 * listener first; on approval it updates the fields and the millis and writes them. updatePicker
 * pushes field changes into a dialog that already exists.
 */
package com.cisco.bce.preference;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.widget.DatePicker;
import android.widget.TimePicker;

import com.cisco.bce.BceStyleables;
import com.cisco.bce.R;
import com.cisco.bce.picker.DateTimeDialog;
import com.cisco.bce.picker.DateTimeSetListener;

import java.util.Calendar;

public class DateTimePreference extends DialogPreference {
  public static long noValue = -1;
  /**
   * Calendar fields in the default time zone; month is zero-based, as in Calendar.
   */
  int year, month, day, hour, minute;
  private long time;
  private String type;
  private DateTimeDialog picker;

  private final DateTimeSetListener pickerListener = new DateTimePickerListener(this);

  public DateTimePreference(Context context) {
    this(context, null);
  }

  public DateTimePreference(Context context, AttributeSet attrs) {
    this(context, attrs, R.attr.datePreferenceStyle);
  }

  public DateTimePreference(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);

    final TypedArray a = getContext().obtainStyledAttributes(attrs, BceStyleables.DatePreference, defStyle, R.style.Holo_PreferenceDate);
    a.recycle();

    // Type stays null when the XML gives none; createDialog then uses the plain picker.
    for (int i = 0; attrs != null && i < attrs.getAttributeCount(); i++) {
      String attr = attrs.getAttributeName(i);
      String val = attrs.getAttributeValue(i);
      if (attr.equalsIgnoreCase("Type")) {
        type = val;
      }
    }
  }

  /**
   * Splits the millis with a Calendar in the default time zone, then refreshes an open picker.
   */
  private void setDateTime(long date) {
    Calendar calendar = Calendar.getInstance();
    calendar.setTimeInMillis(date);

    year = calendar.get(Calendar.YEAR);
    month = calendar.get(Calendar.MONTH);
    day = calendar.get(Calendar.DAY_OF_MONTH);
    hour = calendar.get(Calendar.HOUR_OF_DAY);
    minute = calendar.get(Calendar.MINUTE);

    updatePicker();
  }

  public long getSavedTime() {
    // Reads this key from this preference's shared preferences, using 0 when the key is absent,
    // and caches it in time for the checkbox dialog.
    time = getSharedPreferences().getLong(getKey(), 0);
    return time;
  }

  @Override
  protected Dialog createDialog(Context context) {
    // Only the with_checkBox type passes the stored millis to the dialog; any other type, or none,
    // uses the plain constructor.
    if ("with_checkBox".equalsIgnoreCase(type))
      picker = new DateTimeDialog(context, year, month, day, hour, minute, time, context.getString(R.string.title_date_time_picker_dialog, getTitle().toString()));
    else
      picker = new DateTimeDialog(context, year, month, day, hour, minute, context.getString(R.string.title_date_time_picker_dialog, getTitle().toString()));
    picker.setListener(pickerListener);
    picker.setCancelable(true);

    return picker;
  }

  protected String getStringOrDefault(TypedArray a, int index) {
    String vals = a.getString(index);
    // An empty or missing XML default falls back to the stored millis as text, so
    // onSetInitialValue parses it like any other default.
    if (vals == null || vals.length() == 0) {
      vals = String.valueOf(getSavedTime());
    }
    return vals;
  }

  public boolean onDateTimeChanged(DatePicker view, TimePicker picker, long date, int year, int month, int day, int hour, int minute) {

    boolean doAdditionalAction = true;

    final OnPreferenceChangeListener listener = getOnPreferenceChangeListener();
    if (listener != null) {
      // A listener that returns false vetoes the change: no field changes, nothing is written, and
      // the method returns false.
      doAdditionalAction = listener.onPreferenceChange(this, date);
    }

    if (doAdditionalAction) {
      // This write goes to the context's default shared preferences, and commit writes it
      // synchronously.
      final SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getContext());
      final SharedPreferences.Editor editor = settings.edit();
      this.time = date;
      this.year = year;
      this.month = month;
      this.day = day;
      this.hour = hour;
      this.minute = minute;
      editor.putLong(getKey(), date);
      editor.commit();

      return true;
    }

    return false;
  }

  protected void updatePicker() {
    if (picker != null) {
      picker.updateDateTime(year, month, day, hour, minute);
    }
  }

  @Override
  protected Object onGetDefaultValue(TypedArray a, int index) {
    return getStringOrDefault(a, index);
  }

  @Override
  protected void onSetInitialValue(boolean restoreValue, Object defaultValue) {
    // When restoring, the persisted long is read, with getSavedTime as the default if nothing is
    // persisted.
    Object value = restoreValue ? getPersistedLong(getSavedTime()) : defaultValue;
    long date;

    try {

      if (value instanceof Long) {
        ((Long) value).longValue();
      } else {
        Long.parseLong(String.valueOf(value));
      }

      // The value is parsed from its text. Anything that is not a long, including a null default
      // (which becomes "null"), falls back to the stored millis in the catch block.
      date = Long.parseLong((String.valueOf(value)));

    } catch (Exception e) {
      date = getSavedTime();
    }

    setDateTime(date);
  }
}

/*
 * Shows an alert dialog with a date picker and a time picker, optionally under a custom title with
 * an on/off switch, and hands the chosen values to a DateTimeSetListener. onCreate rebinds the
 * positive button to DateTimeOkClickListener, which calls validate() and dismisses only when the
 * listener returns true; the dialog's own onClick does nothing. The switch drives
 * DateTimeCheckListener, which toggles both pickers and calls showSpinner. Picker values are saved
 * to and restored from the instance-state Bundle under fixed keys.
 */
package com.cisco.bce.picker;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;
import android.widget.NumberPicker;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.TimePicker;

import com.cisco.bce.R;
import com.cisco.bce.applicationController.ApplicationContext;

import java.lang.reflect.Field;

import org.apache.commons.lang.exception.ExceptionUtils;

public class DateTimeDialog extends AlertDialog implements DialogInterface.OnClickListener, DatePicker.OnDateChangedListener,
		TimePicker.OnTimeChangedListener {
	/**
	 * Created by the field initializer so it already exists when onCreate binds it to the positive
	 * button.
	 */
	private View.OnClickListener okListener = new DateTimeOkClickListener(this);
	/**
	 * Package-private so that DateTimeCheckListener can reach both pickers.
	 */
	DatePicker datePicker;
	TimePicker timePicker;

	private TextView titleLabel;
	private Switch titleSwitch;
	/**
	 * Stays null until setListener is called; until then validate() returns true without any
	 * callback.
	 */
	private DateTimeSetListener listener;

	@SuppressLint("InflateParams")
	public DateTimeDialog(Context context, int theme, int year, int monthOfYear, int dayOfMonth, int hour,
			int minutes, long datetime, String title) {
		super(context, theme);

		// The listener given here is this dialog, whose onClick is empty; onCreate later replaces
		// the positive button's click handling.
		setButton(Dialog.BUTTON_POSITIVE, getContext().getText(R.string.date_time_done), this);
		setButton(Dialog.BUTTON_NEGATIVE, getContext().getText(R.string.reply_cancel), this);
		setIcon(0);
		LayoutInflater inflater = LayoutInflater.from(context);

		View block_switch_title = inflater.inflate(R.layout.block_switch_title, null);
		setCustomTitle(block_switch_title);
		titleLabel = (TextView) block_switch_title.findViewById(R.id.titleLabel);
		titleSwitch = (Switch) block_switch_title.findViewById(R.id.titleSwitch);
		titleLabel.setText(title);
		// ---- end of title ----

		View date_time_picker = inflater.inflate(R.layout.date_time_picker, null);
		setView(date_time_picker);
		datePicker = (DatePicker) date_time_picker.findViewById(R.id.envelope_datePicker);
		timePicker = (TimePicker) date_time_picker.findViewById(R.id.envelope_timePicker);

		// Identify if 24 hours or 12 hours.
		String localizedSystem = Settings.System.getString(ApplicationContext.getInstance().getContentResolver(),
				Settings.System.TIME_12_24);

		boolean is24Hour = false;
		if (localizedSystem != null && localizedSystem.equals("24")) {
			is24Hour = true;
		}
		timePicker.setIs24HourView(is24Hour);

		this.titleSwitch.setVisibility(View.VISIBLE);
		// A datetime of -1 starts both pickers disabled with the switch off; any other value
		// starts them enabled with the switch on, and both branches load the same date and time.
		if (datetime != -1) {
			datePicker.init(year, monthOfYear, dayOfMonth, DateTimeDialog.this);
			this.timePicker.setCurrentHour(hour);
			this.timePicker.setCurrentMinute(minutes);
			// The time listener is registered after the hour and minute are set, so those setters
			// don't trigger onTimeChanged.
			this.timePicker.setOnTimeChangedListener(this);
			titleSwitch.setChecked(true);
		} else {
			datePicker.init(year, monthOfYear, dayOfMonth, DateTimeDialog.this);
			this.timePicker.setCurrentHour(hour);
			this.timePicker.setCurrentMinute(minutes);
			this.timePicker.setOnTimeChangedListener(this);

			titleSwitch.setChecked(false);
			timePicker.setEnabled(false);
			datePicker.setEnabled(false);
		}

		// The switch listener is attached last, so the setChecked calls above don't run
		// DateTimeCheckListener during construction.
		this.titleSwitch.setOnCheckedChangeListener(new DateTimeCheckListener(this));

	}

	/**
	 * Builds the same views without the datetime flag: the title text, the switch's visibility and
	 * its listener are not set, and the 12/24-hour setting is not read.
	 */
	@SuppressLint("InflateParams")
	public DateTimeDialog(Context context, int theme, int year, int monthOfYear, int dayOfMonth, int hour,
			int minutes, String title) {
		super(context, theme);

		setButton(Dialog.BUTTON_POSITIVE, getContext().getText(R.string.date_time_done), this);
		setButton(Dialog.BUTTON_NEGATIVE, getContext().getText(R.string.reply_cancel), this);
		setIcon(0);
		LayoutInflater inflater = LayoutInflater.from(context);

		View block_switch_title = inflater.inflate(R.layout.block_switch_title, null);
		setCustomTitle(block_switch_title);
		titleLabel = (TextView) block_switch_title.findViewById(R.id.titleLabel);
		titleSwitch = (Switch) block_switch_title.findViewById(R.id.titleSwitch);

		View date_time_picker = inflater.inflate(R.layout.date_time_picker, null);
		setView(date_time_picker);
		datePicker = (DatePicker) date_time_picker.findViewById(R.id.envelope_datePicker);
		timePicker = (TimePicker) date_time_picker.findViewById(R.id.envelope_timePicker);

		datePicker.init(year, monthOfYear, dayOfMonth, DateTimeDialog.this);
		this.timePicker.setCurrentHour(hour);
		this.timePicker.setCurrentMinute(minutes);
		this.timePicker.setOnTimeChangedListener(this);

	}

	public DateTimeDialog(Context context, int year, int monthOfYear, int dayOfMonth, int hour, int minutes,
			long datetime, String title) {
		// Theme 0 selects the default alert dialog theme.
		this(context, 0, year, monthOfYear, dayOfMonth, hour, minutes, datetime, title);
	}

	public DateTimeDialog(Context context, int year, int monthOfYear, int dayOfMonth, int hour, int minutes,
			String title) {
		this(context, 0, year, monthOfYear, dayOfMonth, hour, minutes, title);
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// getButton returns the button only after super.onCreate has built the views; a View
		// listener replaces the default handler that dismisses on every click.
		getButton(Dialog.BUTTON_POSITIVE).setOnClickListener(okListener);
	}

	@Override
	public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
		// Re-initialising with the new date keeps this dialog registered as the date listener.
		datePicker.init(year, monthOfYear, dayOfMonth, DateTimeDialog.this);
	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// These keys match the ones written in onSaveInstanceState; a missing key reads as 0.
		int year = savedInstanceState.getInt("years");
		int month = savedInstanceState.getInt("month");
		int days = savedInstanceState.getInt("days");
		int hours = savedInstanceState.getInt("hours");
		int minutes = savedInstanceState.getInt("minutes");
		datePicker.init(year, month, days, DateTimeDialog.this);
		this.timePicker.setCurrentHour(hours);
		this.timePicker.setCurrentMinute(minutes);
		this.timePicker.setOnTimeChangedListener(this);
	}

	@Override
	public Bundle onSaveInstanceState() {
		Bundle state = super.onSaveInstanceState();
		state.putInt("years", datePicker.getYear());
		state.putInt("month", datePicker.getMonth());
		state.putInt("days", datePicker.getDayOfMonth());
		// getCurrentHour uses the 0 to 23 scale in both the 12-hour and the 24-hour view.
		state.putInt("hours", timePicker.getCurrentHour());
		state.putInt("minutes", timePicker.getCurrentMinute());

		return state;
	}

	@Override
	public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
		this.timePicker.setCurrentHour(hourOfDay);
		this.timePicker.setCurrentMinute(minute);
		this.timePicker.setOnTimeChangedListener(this);
	}

	// Makes the picker's internal NumberPicker with the given field name visible.
	final void showSpinner(View v, String name) {
		try {
			// The field must be declared on the picker's exact runtime class; an inherited field
			// gives NoSuchFieldException, which is logged.
			Field uninstall = v.getClass().getDeclaredField(name);
			uninstall.setAccessible(true);

			NumberPicker numberPicker = (NumberPicker) uninstall.get(v);
			numberPicker.setVisibility(View.VISIBLE);
		} catch (NoSuchFieldException e) {
			ApplicationContext.getAppComponent().warn(
					DateTimeDialog.class.getName() + ".onCheckedChanged: " + ExceptionUtils.getFullStackTrace(e));
		} catch (IllegalArgumentException e) {
			ApplicationContext.getAppComponent().warn(
					DateTimeDialog.class.getName() + ".onCheckedChanged: " + ExceptionUtils.getFullStackTrace(e));
		} catch (IllegalAccessException e) {
			ApplicationContext.getAppComponent().warn(
					DateTimeDialog.class.getName() + ".onCheckedChanged: " + ExceptionUtils.getFullStackTrace(e));
		}
	}

	final boolean validate() {
		boolean result = true;
		if (null != listener) {
			// Clearing focus first lets a value still being edited in a spinner be taken up before
			// the getters read it.
			datePicker.clearFocus();
			result = listener.onSelect(datePicker, timePicker, datePicker.getYear(), datePicker.getMonth(),
					datePicker.getDayOfMonth(), timePicker.getCurrentHour(), timePicker.getCurrentMinute());
		}
		// True means the dialog may close; with no listener it is always true.
		return result;
	}

	/**
	 * Sets the values without touching the switch or the pickers' enabled state.
	 */
	public void updateDateTime(int year, int monthOfYear, int dayOfMonth, int hour, int minute) {
		datePicker.updateDate(year, monthOfYear, dayOfMonth);
		timePicker.setCurrentHour(hour);
		timePicker.setCurrentMinute(minute);
	}

	public void setListener(DateTimeSetListener listener) {
		this.listener = listener;
	}

}

/*
 * Shows an alert dialog around a DurationPicker for days, hours and minutes, with an optional
 * checkbox that disables the picker and makes save() report zero. A unit that is left out is
 * passed to the picker as -100. The longest constructor chooses between picker.init and
 * picker.initWithLimits and decides whether the dialog is ready. save() calls
 * OnDurationSetListener with the picker's values and dismisses only when ready, and the neutral
 * button reports zeros through reset(). The shorter constructors fill in defaults and chain to it.
 */
package com.cisco.bce.picker;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.cisco.bce.R;
import com.cisco.bce.widget.DurationChangeListener;
import com.cisco.bce.widget.DurationPicker;

public class DurationDialog extends AlertDialog implements DialogInterface.OnClickListener, DurationChangeListener {
	private View.OnClickListener okListener = new DurationOkClickListener(this);
	private DurationPicker picker;
	private CheckBox checkBox;
	/**
	 * Set only when no checkbox is shown; it gates both the OK listener binding in onCreate and
	 * the dismiss in save().
	 */
	boolean ready;

	private OnDurationSetListener callback;
	/**
	 * Each unit flag decides whether that unit's value or -100 goes to the picker in the
	 * constructor, refresh and restore.
	 */
	private boolean daysEnabled;
	private boolean hoursEnabled;
	private boolean minsEnabled;

	public DurationDialog(Context context, int theme, OnDurationSetListener callBack, int days, int hours, int minutes,
			long checkboxEnabled, long minFromCurrentTime, long cachedTime, String title, boolean isCheckBoxOpen,
			boolean isDaysOpen, boolean isHoursOpen, boolean isMinOpen) {
		// Chains with isCheckBoxCheckedAsOpen set to false.
		this(context, theme, callBack, days, hours, minutes, checkboxEnabled, minFromCurrentTime, cachedTime, title,
				isCheckBoxOpen, false, isDaysOpen, isHoursOpen, isMinOpen);
	}

	@SuppressLint("InflateParams")
	public DurationDialog(Context context, int theme, OnDurationSetListener callBack, int days, int hours, int minutes,
			long checkboxEnabled, long minFromCurrentTime, long cachedTime, String title, boolean isCheckBoxOpen,
			boolean isCheckBoxCheckedAsOpen, boolean isDaysOpen, boolean isHoursOpen, boolean isMinOpen) {
		super(context, theme);

		this.daysEnabled = isDaysOpen;
		this.hoursEnabled = isHoursOpen;
		this.minsEnabled = isMinOpen;
		this.callback = callBack;
		setButton(BUTTON_POSITIVE, this.getContext().getText(R.string.reply_done), this);
		setButton(BUTTON_NEGATIVE, this.getContext().getText(R.string.reply_cancel), this);
		// Reset appears only when a non-zero starting duration is given, for example 0 days, 2
		// hours, 0 minutes.
		if (days != 0 || hours != 0 || minutes != 0) {
			setButton(Dialog.BUTTON_NEUTRAL, this.getContext().getString(R.string.reply_reset), this);
		}

		setIcon(0);
		LayoutInflater inflater = LayoutInflater.from(context);
		View v = inflater.inflate(R.layout.duration_picker_dialog, null);
		setView(v);

		picker = (DurationPicker) v.findViewById(R.id.durationPicker);

		// -1 means no limit was given, so the picker's maximum is used.
		long maxMillis = minFromCurrentTime;
		// For example, if the picker reports 1440 as its maximum in minutes, maxMillis becomes
		// 1440 * 60 * 1000 = 86,400,000.
		if (minFromCurrentTime == -1) {
			maxMillis = picker.getMaxPossibleMins() * 60 * 1000L;
		}

		setTitle(title);
		if (isCheckBoxOpen) {
			checkBox = (CheckBox) v.findViewById(R.id.password_cache_checkBox);
			if (isCheckBoxCheckedAsOpen) {
				// The box is checked before its listener is attached, so
				// DurationCacheCheckListener doesn't run, and the picker is disabled directly.
				checkBox.setChecked(isCheckBoxCheckedAsOpen);
				LinearLayout linearLayout = (LinearLayout) checkBox.getParent();
				View dPicker = linearLayout.findViewById(R.id.durationPicker);
				dPicker.setEnabled(false);
			}

			checkBox.setOnCheckedChangeListener(new DurationCacheCheckListener(this));

			// A cachedTime of -1 starts every shown unit at zero and ends with the box checked;
			// any other value starts from the given days, hours and minutes.
			if (cachedTime != -1) {

				// A -100 in checkboxEnabled or minFromCurrentTime selects init without limits;
				// otherwise checkboxEnabled and maxMillis are passed to initWithLimits.
				if (checkboxEnabled == -100 || minFromCurrentTime == -100) {
					picker.init((!daysEnabled) ? -100 : days,
							(!hoursEnabled) ? -100 : hours,
							(!minsEnabled) ? -100 : minutes,
							this);
				} else {
					picker.initWithLimits((daysEnabled) ? days : -100,
							(hoursEnabled) ? hours : -100,
							(minsEnabled) ? minutes : -100,
							checkboxEnabled, maxMillis, this);
				}
			} else {
				if (checkboxEnabled == -100 || minFromCurrentTime == -100) {
					picker.init((daysEnabled) ? 0 : -100,
							(hoursEnabled) ? 0 : -100,
							(minsEnabled) ? 0 : -100,
							this);
				} else {
					picker.initWithLimits((daysEnabled) ? 0 : -100,
							(hoursEnabled) ? 0 : -100,
							(minsEnabled) ? 0 : -100,
							checkboxEnabled, maxMillis, this);
				}
				// The box is checked after its listener is attached, so DurationCacheCheckListener
				// disables the picker.
				checkBox.setChecked(true);
			}

			checkBox.setVisibility(View.VISIBLE);
			checkBox.setText(R.string.label_always_cached);
			// A real limit, neither -1 nor -100, locks the checkbox in its current state.
			if (minFromCurrentTime != -1 && minFromCurrentTime != -100) {
				checkBox.setEnabled(false);
			}

		} else {
			if (checkboxEnabled == -100 || minFromCurrentTime == -100) {
				picker.init((!daysEnabled) ? -100 : days,
						(!hoursEnabled) ? -100 : hours,
						(!minsEnabled) ? -100 : minutes,
						this);
			} else {
				picker.initWithLimits((daysEnabled) ? days : -100,
						(hoursEnabled) ? hours : -100,
						(minsEnabled) ? minutes : -100,
						checkboxEnabled, maxMillis, this);
			}
			ready = true;
		}
	}

	public DurationDialog(Context context, int theme, OnDurationSetListener callback, int days, int hours, int minutes,
			long time, String title, boolean isCheckBoxOpen) {
		// Passes -100 for both limits, so the picker uses init, and shows every unit.
		this(context, 0, callback, days, hours, minutes, -100, -100, time, title, isCheckBoxOpen, true, true, true);
	}

	public DurationDialog(Context context, int theme, OnDurationSetListener callback, int days, int hours, int minutes,
			String title) {
		// No checkbox is shown, so the dialog becomes ready and the time value 0 is not used.
		this(context, theme, callback, days, hours, minutes, 0, title, false);
	}

	public DurationDialog(Context context, OnDurationSetListener callback, int days, int hours, int minutes, long time,
			String title) {
		// Shows the checkbox; time becomes cachedTime, where -1 starts every unit at zero with the
		// box checked.
		this(context, 0, callback, days, hours, minutes, time, title, true);
	}

	public DurationDialog(Context context, OnDurationSetListener callback, int days, int hours, int minutes,
			String title) {
		this(context, 0, callback, days, hours, minutes, title);
	}

	/**
	 * Package-private for DurationOkClickListener. A checked box zeroes the picker through
	 * setDuration before the values are read, so the callback receives 0, 0, 0.
	 */
	final void save() {
		if (callback != null) {
			picker.clearFocus();
			if (checkBox != null && checkBox.isChecked()) {
				setDuration(0, 0, 0, true);
			}
			callback.onDurationSet(picker, picker.getDays(), picker.getHours(), picker.getMins());
			// When the dialog isn't ready, save() runs from onClick under the default button
			// handler, which closes the dialog itself; when it is ready, the OK listener has
			// replaced that handler, so the dismiss happens here.
			if (ready)
				dismiss();
		}
	}

	public void reset() {
		if (callback != null) {
			picker.clearFocus();
			callback.onDurationSet(picker, 0, 0, 0);
		}
	}

	/**
	 * Sets the checkbox state and enables the picker only when caching is off; without a checkbox
	 * only the values change.
	 */
	public void setDuration(int days, int hours, int minutes, boolean cacheEnabled) {
		picker.setDuration(days, hours, minutes);
		if (checkBox != null) {
			checkBox.setChecked(cacheEnabled);
			LinearLayout linearLayout = (LinearLayout) checkBox.getParent();
			View dPicker = linearLayout.findViewById(R.id.durationPicker);
			dPicker.setEnabled(!cacheEnabled);
		}
	}

	@Override
	public void onDurationChanged(DurationPicker picker, int newDays, int newHours, int newMinutes) {
		// Each change is fed back through refresh, with units that are left out passed as -100.
		this.picker.refresh((!daysEnabled) ? -100 : newDays,
				(!hoursEnabled) ? -100 : newHours,
				(!minsEnabled) ? -100 : newMinutes,
				this);
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// The negative button needs no case, because the default button handling closes the
		// dialog.
		switch (which) {
		case BUTTON_POSITIVE:
			save();
			break;
		case Dialog.BUTTON_NEUTRAL:
			this.reset();
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without a checkbox, the OK button gets its own listener, which replaces the default
		// handler that calls onClick and then dismisses.
		if (ready)
			getButton(BUTTON_POSITIVE).setOnClickListener(okListener);
	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		int days = savedInstanceState.getInt("days");
		int hours = savedInstanceState.getInt("hours");
		int minutes = savedInstanceState.getInt("minutes");
		// Keys that are missing from the Bundle read as 0.
		picker.refresh((!daysEnabled) ? -100 : days,
				(!hoursEnabled) ? -100 : hours,
				(minsEnabled) ? minutes : -100,
				this);
	}

	@Override
	public Bundle onSaveInstanceState() {
		Bundle state = super.onSaveInstanceState();
		state.putInt("days", picker.getDays());
		state.putInt("hours", picker.getHours());
		state.putInt("minutes", picker.getMins());
		return state;
	}
}

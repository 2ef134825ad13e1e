/*
 * Keeps one duration as a minute count and shows it split across three NumberPicker wheels. init
 * or initWithLimits sets the bounds. refresh then stores the listener, hides wheels passed as
 * DISABLED, stores the value and pushes it to the wheels. Every shown part is derived from the
 * single count by getDays, getHours and getMins. notifyDurationChanged reports that split to the
 * current listener. Only the count is saved and restored.
 */
package com.cisco.bce.widget;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

/**
 * Days, hours and minutes wheels for one duration held in minutes. A field given as -100 is
 * hidden; a change outside the limits is turned back by DurationValueChangeListener.
 */
public class DurationPicker extends LinearLayout {
	static final int DISABLED = -100;
	static final int MAX_DAYS = 365;

	/**
	 * Total minutes; the wheels only mirror it, and updatePickers refreshes them.
	 */
	int duration;
	/**
	 * Bounds in minutes set by init or initWithLimits; nothing in this class compares duration
	 * with them.
	 */
	int minDuration;
	int maxDuration;
	NumberPicker daysPicker;
	NumberPicker hoursPicker;
	NumberPicker minutesPicker;
	private DurationChangeListener listener;

	public DurationPicker(Context context) {
		this(context, null);
	}

	public DurationPicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER);
		daysPicker = addPicker(context, MAX_DAYS, new DayPadFormatter(this));
		hoursPicker = addPicker(context, 23, new HourPadFormatter(this));
		minutesPicker = addPicker(context, 59, new MinutePadFormatter(this));
		minDuration = 0;
		maxDuration = getMaxPossibleMins();
	}

	private NumberPicker addPicker(Context context, int max, NumberPicker.Formatter formatter) {
		NumberPicker picker = new NumberPicker(context);
		picker.setMinValue(0);
		picker.setMaxValue(max);
		picker.setFormatter(formatter);
		picker.setOnValueChangedListener(new DurationValueChangeListener(this));
		addView(picker);
		return picker;
	}

	/**
	 * 365 days, 23 hours and 59 minutes: 525600 + 1380 + 59 = 527039 minutes, the most the three
	 * wheels can show together.
	 */
	public int getMaxPossibleMins() {
		return MAX_DAYS * 1440 + 23 * 60 + 59;
	}

	public void init(int days, int hours, int minutes, DurationChangeListener listener) {
		minDuration = 0;
		maxDuration = getMaxPossibleMins();
		refresh(days, hours, minutes, listener);
	}

	/**
	 * Limits are in milliseconds; a negative limit leaves that end open.
	 */
	public void initWithLimits(int days, int hours, int minutes, long minMillis, long maxMillis,
			DurationChangeListener listener) {
		// Integer division drops partial minutes, so 90000 ms gives 1; the maximum is also capped
		// at getMaxPossibleMins.
		minDuration = minMillis < 0 ? 0 : (int) (minMillis / 60000L);
		maxDuration = maxMillis < 0 ? getMaxPossibleMins() : (int) Math.min(maxMillis / 60000L, getMaxPossibleMins());
		refresh(days, hours, minutes, listener);
	}

	public void refresh(int days, int hours, int minutes, DurationChangeListener listener) {
		this.listener = listener;
		daysPicker.setVisibility(days == DISABLED ? View.GONE : View.VISIBLE);
		hoursPicker.setVisibility(hours == DISABLED ? View.GONE : View.VISIBLE);
		minutesPicker.setVisibility(minutes == DISABLED ? View.GONE : View.VISIBLE);
		// A DISABLED field counts as zero, and the hidden wheel still receives its computed part.
		setDuration(Math.max(days, 0), Math.max(hours, 0), Math.max(minutes, 0));
		updatePickers();
	}

	public void setDuration(int days, int hours, int minutes) {
		// Parts may exceed a wheel's range and normalise through the getters: 0 days, 30 hours, 0
		// minutes stores 1800, read back as 1 day 6 hours. This only stores; updatePickers must
		// run to show it.
		duration = days * 1440 + hours * 60 + minutes;
	}

	public int getDays() {
		// For 1590 minutes: 1590 / 60 = 26 hours, so 1 day here; 26 % 24 = 2 hours, and 1590 % 60
		// = 30 minutes.
		return duration / 60 / 24;
	}

	public int getHours() {
		return duration / 60 % 24;
	}

	public int getMins() {
		return duration % 60;
	}

	void updatePickers() {
		daysPicker.setValue(getDays());
		hoursPicker.setValue(getHours());
		minutesPicker.setValue(getMins());
	}

	void notifyDurationChanged() {
		if (listener != null) {
			listener.onDurationChanged(this, getDays(), getHours(), getMins());
		}
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		daysPicker.setEnabled(enabled);
		hoursPicker.setEnabled(enabled);
		minutesPicker.setEnabled(enabled);
	}

	@Override
	protected Parcelable onSaveInstanceState() {
		return new SavedState(super.onSaveInstanceState(), duration);
	}

	@Override
	protected void onRestoreInstanceState(Parcelable state) {
		SavedState saved = (SavedState) state;
		super.onRestoreInstanceState(saved.getSuperState());
		duration = saved.duration;
		// The restored minutes go to the wheels, but the listener is not told.
		updatePickers();
	}

	public static class SavedState extends BaseSavedState {
		public static final Parcelable.Creator CREATOR = new SavedStateCreator2();
		final int duration;

		SavedState(Parcelable superState, int duration) {
			super(superState);
			this.duration = duration;
		}

		SavedState(Parcel in) {
			super(in);
			duration = in.readInt();
		}

		@Override
		public void writeToParcel(Parcel out, int flags) {
			super.writeToParcel(out, flags);
			out.writeInt(duration);
		}
	}
}

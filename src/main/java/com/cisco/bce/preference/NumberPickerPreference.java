/*
 * Settings entry holding an int chosen in a number-picker dialog. The picker opens on the current
 * value within 0 to 10000 and reports back through onValueSet, which saves the value unless a
 * change listener vetoes it. The value survives screen recreation through SavedState.
 */
package com.cisco.bce.preference;

import android.app.Dialog;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.widget.NumberPicker;

import com.cisco.bce.picker.NumberPickerDialog;
import com.cisco.bce.picker.OnValueSetListener;

/**
 * A whole number picked in a dialog and stored under the preference key.
 */
public class NumberPickerPreference extends DialogPreference implements OnValueSetListener {

	/**
	 * Current value; it seeds the picker and is kept in step with the stored int.
	 */
	private int value;

	public NumberPickerPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected Dialog createDialog(Context context) {
		// The range is 0 to 10000 and the dialog title is the preference title as text.
		return new NumberPickerDialog(context, 0, this, value, 0, 10000, String.valueOf(getTitle()), "");
	}

	@Override
	public void onValueSet(NumberPicker picker, int newValue) {
		// A vetoed change leaves both the field and the stored int as they were.
		if (callChangeListener(newValue)) {
			value = newValue;
			persistInt(newValue);
		}
	}

	@Override
	protected Object onGetDefaultValue(TypedArray a, int index) {
		return a.getInt(index, 0);
	}

	@Override
	protected void onSetInitialValue(boolean restoreValue, Object defaultValue) {
		// When restoring, the current field is the fallback if nothing is stored; otherwise the
		// default from onGetDefaultValue is parsed, for example 5 when the XML gives 5 and 0 when
		// the attribute has no int.
		value = restoreValue ? getPersistedInt(value) : Integer.parseInt(String.valueOf(defaultValue));
	}

	@Override
	protected Parcelable onSaveInstanceState() {
		SavedState state = new SavedState(super.onSaveInstanceState());
		state.value = value;
		return state;
	}

	@Override
	protected void onRestoreInstanceState(Parcelable state) {
		// The cast requires the state to be one built by onSaveInstanceState above.
		SavedState saved = (SavedState) state;
		super.onRestoreInstanceState(saved.getSuperState());
		value = saved.value;
	}

	/**
	 * The picked value kept across recreation of the settings screen.
	 */
	static class SavedState extends BaseSavedState {
		public static final Parcelable.Creator CREATOR = new SavedStateCreator();
		int value;

		SavedState(Parcel source) {
			super(source);
			// The value is read after the base state, the same order writeToParcel writes it.
			value = source.readInt();
		}

		SavedState(Parcelable superState) {
			super(superState);
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			super.writeToParcel(dest, flags);
			dest.writeInt(value);
		}
	}
}

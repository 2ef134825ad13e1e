package com.cisco.bce.preference;

import android.preference.DialogPreference;
import android.app.Dialog;
import android.content.Context;
import android.content.res.TypedArray;
import android.preference.Preference;
import android.util.AttributeSet;
import android.widget.NumberPicker;

import com.cisco.bce.picker.NumberPickerDialog;
import com.cisco.bce.picker.OnValueSetListener;

/** This {@link DialogPreference} displays a {@link NumberPickerDialog} to
 * select a value.
 */
public class LabeledNumberPickerPreference extends DialogPreference
    implements OnValueSetListener
{
    /** The current value. */
    private int value;

    /** The {@link Dialog} representing the UI for this {@link DialogPreference}. */
    private NumberPickerDialog dialog;

    /** The unit attribute. */
    private String unit;

    /**
     * Creates a {@code LabeledNumberPickerPreference}.
     * @param context The context and source of resources
     */
    public LabeledNumberPickerPreference(Context context) {
        super(context);
        // Starts empty so getUnit and the dialog label have a value even without XML attributes.
        unit = "";
    }

    /**
     * Creates a {@code LabeledNumberPickerPreference}
     * @param context The context and source of resources
     * @param attrs An attribute set
     */
    public LabeledNumberPickerPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Scans raw attributes by name, case-insensitively, so "unit" is read without a declared
        // styleable; if none matches, unit stays null.
        for (int i = 0; i < attrs.getAttributeCount(); i++) {

            String attr = attrs.getAttributeName(i);
            String value = attrs.getAttributeValue(i);
            if (attr.equalsIgnoreCase("unit")) {
                unit = value;
            }
        }
    }

    /**
     * Same attribute scan as the two-argument constructor; keep them in step.
     */
    public LabeledNumberPickerPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        for (int i = 0; i < attrs.getAttributeCount(); i++) {

        	String attr = attrs.getAttributeName(i);
            String value = attrs.getAttributeValue(i);

            if (attr.equalsIgnoreCase("unit")) {
            	unit = value;
            }
        }
    }

    /** Returns the current value. */
    public int getValue() { return value; }


    @Override
    protected Dialog createDialog(Context context) {
        // The picker range is fixed at 0 to 10000 and starts at the current value; the dialog is
        // kept so later value changes can refresh it.
        dialog = new NumberPickerDialog(context,
            0, this, value, 0, 10000, getTitle().toString(), unit);
        dialog.setCancelable(true);
        return dialog;
    }

    /** Retrieve an attribute, or its default if it has none set. */
    protected String getStringOrDefault(TypedArray array, int index) {
        // An absent or empty default falls back to the current value as a string, so
        // onSetInitialValue always has something to parse.
        String string = array.getString(index);
        return string == null || string.length() == 0
                ? String.valueOf(getValue())
                : string;
    }

    /** Sets the current value and refreshes the picker. */
    public void setValue(int value) {
        this.value = value;
        refreshDialog();
    }

    @Override
    public void onValueSet(NumberPicker picker, int value) {
        // A change listener can veto the new value by returning false; with no listener every
        // value is accepted.
        Preference.OnPreferenceChangeListener listener = getOnPreferenceChangeListener();
        boolean isPersistable = listener != null
                ? listener.onPreferenceChange(this, value)
                : true;
        if (isPersistable) {
            this.value = value;
        }
        // Runs even after a veto, so the picker snaps back to the kept value.
        refreshDialog();
    }

    /** Gets the unit label. */
    public String getUnit() { return unit; }

    /** Refresh the picker dialog. */
    protected void refreshDialog() {
        // The dialog exists only after createDialog, so before that only the field changes.
        if (dialog != null) dialog.setPickerValue(value);
    }

    @Override
    protected Object onGetDefaultValue(TypedArray _arr, int _index) {
        return getStringOrDefault(_arr, _index);
    }

    @Override
    protected void onSetInitialValue(boolean restoreValue, Object defaultValue) {
        int value;
        // When restoring, the current value is the fallback for a missing persisted int.
        Object restoredValue = restoreValue
                ? getPersistedInt(getValue())
                : defaultValue;
        try {
            // The default arrives as a string from onGetDefaultValue, while a persisted value
            // arrives boxed, so both forms are handled.
            value = restoredValue instanceof Integer
                    ? (int) (Integer) restoredValue
                    : Integer.parseInt(String.valueOf(restoredValue));
        }
        catch (Exception e) {
            // an unparsable value falls back to the current value
            value = getValue();
        }
        setValue(value);
    }
}

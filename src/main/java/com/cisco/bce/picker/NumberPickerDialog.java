/*
 * An AlertDialog that shows a NumberPicker inflated from a layout, can limit it to a range and add
 * a unit label, and reports the chosen value to an OnValueSetListener. The positive button reaches
 * confirm() in two ways: through the DialogInterface click handler, or through the
 * ConfirmClickListener that onCreate puts on the button. The picker's value is saved and restored
 * under the "number" key.
 */
package com.cisco.bce.picker;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.cisco.bce.R;

public class NumberPickerDialog extends AlertDialog implements DialogInterface.OnClickListener, NumberPicker.OnValueChangeListener {

    private NumberPicker mPicker;

    private TextView unitLabel;

    private OnValueSetListener mCallback;

    /**
     * Built at field initialisation, but it is only attached to the positive button in onCreate.
     */
    private View.OnClickListener clickListener = new ConfirmClickListener(this);

    /**
     * @param context The context the dialog is to run in.
     * @param theme the theme to apply to this dialog
     * @param callBack How the parent is notified that the value is set.
     * @param time The initial value.
     * @param min The minimum Value
     * @param max The maximum Value
     */
    @SuppressLint("InflateParams")
	public NumberPickerDialog(Context context, int theme, OnValueSetListener callBack,
            int time, int min, int max, String title, String unitLabel) {
        super(context, theme);
        mCallback = callBack;
        setButton(DialogInterface.BUTTON_POSITIVE, getContext().getText(R.string.reply_done), this);
        setButton(DialogInterface.BUTTON_NEGATIVE, getContext().getText(R.string.reply_cancel), this);
        setIcon(0);
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.number_picker_dialog, null);
        setView(view);
        mPicker = (NumberPicker) view.findViewById(R.id.numberPicker);
        this.unitLabel = (TextView)view.findViewById(R.id.unitLabel);

        // initialize state; -100 for min or max means no range is set
        setTitle(title);
        if ((min != -100) && (max != -100)) {
        	// The range is set before the value so that setValue is checked against the new
        	// bounds.
        	mPicker.setMinValue(min);
        	mPicker.setMaxValue(max);
        	mPicker.setValue(time);
        	mPicker.setOnValueChangedListener(this);
        } else {
        	mPicker.setValue(time);
        	mPicker.setOnValueChangedListener(this);
        }
        // The parameter hides the field of the same name. The label is only made visible when a
        // text is passed.
        if (unitLabel != null) {
        	this.unitLabel.setVisibility(View.VISIBLE);
        	this.unitLabel.setText(unitLabel);
        }
    }
    
    final void confirm() {
        if (mCallback != null) {
            // Clearing focus first commits any number typed into the picker's edit field before
            // getValue reads it.
            mPicker.clearFocus();
            mCallback.onValueSet(mPicker, mPicker.getValue());
            dismiss();
        }
    }
    
    public void setPickerValue(int time) {
    	mPicker.setValue(time);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The negative button does nothing here. AlertDialog's default button handling closes the
        // dialog.
        if (which == BUTTON_POSITIVE) {
            confirm();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Buttons exist only after super.onCreate. This listener replaces the default one, so the
        // positive button dismisses only when confirm finds a callback.
        getButton(BUTTON_POSITIVE).setOnClickListener(clickListener);
    }

	@Override
	public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
	}
	@Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // If the "number" key is missing, getInt returns 0.
        int time = savedInstanceState.getInt("number");
        mPicker.setValue(time);
    }
	
	@Override
    public Bundle onSaveInstanceState() {
        Bundle state = super.onSaveInstanceState();
        state.putInt("number", mPicker.getValue());
        return state;
    }
	
}

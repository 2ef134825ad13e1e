package com.cisco.bce.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AutoCompleteTextView;

import com.cisco.bce.R;

/**
 * Custom autocomplete text view. Filters regardless of the length of the
 * entered text, and has a drop down arrow next to the text view.
 * 
 */
public class MyAutoCompleteText extends AutoCompleteTextView {

	public MyAutoCompleteText(Context context) {
		super(context);
	}

	public MyAutoCompleteText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyAutoCompleteText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Always reports enough text, so the drop down filters even on an empty field instead of
	 * waiting for the usual threshold of typed characters.
	 */
	@Override
	public boolean enoughToFilter() {
		return true;
	}

	@Override
	protected void onTextChanged(CharSequence text, int start,
			int lengthBefore, int lengthAfter) {
		// The superclass runs first so its filtering still happens; the right drawable is restored
		// only after text is typed, which drops an error icon.
		super.onTextChanged(text, start, lengthBefore, lengthAfter);
		// if text was entered, reset the drawable on the right
		if (lengthAfter > 0) {
			// if enabled, leave a down arrow
			setCompoundDrawablesWithIntrinsicBounds(0, 0,
					isEnabled() ? R.drawable.icon_toggle_down : 0, 0);
		}
	}

	@Override
	public void performFiltering(CharSequence text, int keyCode) {
		super.performFiltering(text, keyCode);
	}

	/**
	 * Enabled - display a down arrow. Disabled - remove the down arrow.
	 */
	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		if (enabled) {
			setCompoundDrawablesWithIntrinsicBounds(0, 0,
					R.drawable.icon_toggle_down, 0);
		} else {
			setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
		}
	}

	/*
	 * Adds an error drawable to text view on the right side if there is an
	 * error. Adds a down arrow otherwise, if the view is enabled.
	 */
	@Override
	public void setError(CharSequence error) {
		// A non-null error always shows the error icon, even when disabled; null brings back the
		// arrow only when enabled. The superclass is not called, so no error popup is shown.
		if ((error != null)) {
			setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_error,
					0);
		} else {
			setCompoundDrawablesWithIntrinsicBounds(0, 0,
					isEnabled() ? R.drawable.icon_toggle_down : 0, 0);
		}
	}

}

/*
 * Themed divider line whose background comes from the theme's dividerVertical or dividerHorizontal
 * attribute, chosen by the orientation value in the Divider styleable.
 */
package com.cisco.bce.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.cisco.bce.BceStyleables;
import com.cisco.bce.R;

public class Divider extends View {
	public Divider(Context context)
	{
		super(context);

		applyStyle(context, null, 0);
	}

	public Divider(Context context, AttributeSet attrs)
	{
		super(context, attrs);

		applyStyle(context, attrs, 0);
	}

	public Divider(Context context, AttributeSet attrs, int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);

		applyStyle(context, attrs, defStyleAttr);
	}

	protected void applyStyle(Context context, AttributeSet attrs, int defStyleAttr){
		TypedArray a = context.obtainStyledAttributes(attrs, BceStyleables.Divider, defStyleAttr, 0);

		// Index 0 of the styleable is read as the orientation, defaulting to 1, which counts as
		// vertical; the array is recycled before the theme lookup.
		int orientation = a.getInt(0, 1);
		boolean vertical = (orientation == 1);
		a.recycle();

		TypedValue value = new TypedValue();
		context.getTheme().resolveAttribute(vertical ? R.attr.dividerVertical : R.attr.dividerHorizontal, value, true);
		// If the theme resolves no resource, the view is left without a background.
		if (value.resourceId > 0){
			setBackgroundResource(value.resourceId);
		}
	}
}

/*
 * Checkable row that hands its checked state to the child with id selector, which must implement
 * Checkable. setChecked also mirrors the value into the row's own selected state, so its clickable
 * background can show it.
 */
package com.cisco.bce.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Checkable;
import android.widget.LinearLayout;

import com.cisco.bce.R;

public class CheckableLinearLayout extends LinearLayout implements Checkable {

    public CheckableLinearLayout(Context context) {
        this(context, null);
    }

    public CheckableLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundResource(R.drawable.back_clickable);
    }

    @Override
    public boolean isChecked() {
        return ((Checkable) findViewById(R.id.selector)).isChecked();
    }

    @Override
    public void setChecked(boolean checked) {
        setSelected(checked);
        ((Checkable) findViewById(R.id.selector)).setChecked(checked);
    }

    @Override
    public void toggle() {
        ((Checkable) findViewById(R.id.selector)).toggle();
    }
}

/*
 * Adapts a View to ModeHolder so a mode is read and written as that view's visibility; values pass
 * through unchanged.
 */
package com.cisco.bce.widget.views;

import android.view.View;

import com.cisco.bce.ui.host.ModeHolder;

/**
 * Mode of a view: its visibility (View.VISIBLE, View.INVISIBLE or View.GONE).
 */
public class ViewModeHolder implements ModeHolder {

    private final View view;

    public ViewModeHolder(View view) {
        this.view = view;
    }

    @Override
    public int getMode() {
        return view.getVisibility();
    }

    @Override
    public void setMode(int mode) {
        view.setVisibility(mode);
    }
}

/*
 * Adds no behaviour to FrameLayout; both constructors pass straight through, the one-argument form
 * with null attributes.
 */
package com.cisco.bce.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Frame around a list row; the adapters keep the row's holder and click target on its first child.
 */
public class ModalBackgroundWrapper extends FrameLayout {

    public ModalBackgroundWrapper(Context context) {
        this(context, null);
    }

    public ModalBackgroundWrapper(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

/*
 * A placeholder preference that, when clicked, shows a short toast saying its option is
 * unavailable.
 */
package com.cisco.bce.preference;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;
import android.widget.Toast;

import com.cisco.bce.R;

/** Shows a toast when clicked to indicate this option is unavailable. */
public class ToastMockPreference extends Preference {

    public ToastMockPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ToastMockPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onClick() {
        super.onClick();
        int msgId = R.string.msg_demo_unavailable_option;
        // The preference title fills the format argument of the message string.
        CharSequence message = getContext().getString(msgId, getTitle());
        Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
    }
}

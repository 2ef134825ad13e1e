/*
 * A preference that asks its hosting context, which must implement PreferenceActionListener, to
 * send a diagnostic message when clicked. The bundle it sends carries
 * SettingsAction.SEND_DIAGNOSTICS and the name of its shared-preferences file.
 */
package com.cisco.bce.preference;

import android.content.Context;
import android.os.Bundle;
import android.preference.Preference;
import android.util.AttributeSet;

import com.cisco.bce.settings.PreferenceActionListener;
import com.cisco.bce.settings.SettingsAction;

/** Defines an action to be performed on a preference. */
public class SendDiagnosticMessagePreference extends Preference {
    public SendDiagnosticMessagePreference(Context c) {
        super(c);
    }

    public SendDiagnosticMessagePreference(Context c, AttributeSet a) {
        super(c, a);
    }

    public SendDiagnosticMessagePreference(Context c, AttributeSet a, int d) {
        super(c, a, d);
    }

    private void dispatchSendDiagnostics() {
        Bundle args = new Bundle();
        args.putSerializable(SettingsAction.class.getName(), SettingsAction.SEND_DIAGNOSTICS);
        // "name" tells the handler which preferences file, and so which settings screen, the click
        // came from.
        args.putString("name", getPreferenceManager().getSharedPreferencesName());
        ((PreferenceActionListener)getContext()).onPreferenceAction(this, args);
    }

    @Override
    protected void onClick() {
        dispatchSendDiagnostics();
    }
}

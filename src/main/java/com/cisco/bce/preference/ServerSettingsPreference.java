/*
 * A preference that, on click, asks the hosting PreferenceActionListener to open server settings.
 * The bundle it sends carries SettingsAction.GOTO_SERVER_SETTINGS and this preference's
 * shared-preferences file name.
 */
package com.cisco.bce.preference;

import android.content.Context;
import android.os.Bundle;
import android.preference.Preference;
import android.util.AttributeSet;

import com.cisco.bce.settings.PreferenceActionListener;
import com.cisco.bce.settings.SettingsAction;

/** Defines an action to be performed on a preference. */
public class ServerSettingsPreference extends Preference {
    public ServerSettingsPreference(Context c) {
        super(c);
    }

    public ServerSettingsPreference(Context c, AttributeSet a) {
        super(c, a);
    }

    public ServerSettingsPreference(Context c, AttributeSet a, int d) {
        super(c, a, d);
    }

    @Override
    protected void onClick() {
        Bundle args = new Bundle();
        args.putSerializable(SettingsAction.class.getName(), SettingsAction.GOTO_SERVER_SETTINGS);
        // The same "name" key the other action preferences use, so one handler can read them all
        // alike.
        args.putString("name", getPreferenceManager().getSharedPreferencesName());
        ((PreferenceActionListener)getContext()).onPreferenceAction(this, args);
    }
}

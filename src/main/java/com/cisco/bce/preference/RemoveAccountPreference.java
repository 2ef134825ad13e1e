/*
 * A preference that starts account removal when clicked, handing it to the hosting context as a
 * PreferenceActionListener. The bundle carries SettingsAction.REMOVE_ACCOUNT and the name of this
 * preference's shared-preferences file.
 */
package com.cisco.bce.preference;

import android.content.Context;
import android.os.Bundle;
import android.preference.Preference;
import android.util.AttributeSet;

import com.cisco.bce.settings.PreferenceActionListener;
import com.cisco.bce.settings.SettingsAction;

/** Defines an action to be performed on a preference. */
public class RemoveAccountPreference extends Preference {

    public RemoveAccountPreference(Context c) {
        super(c);
    }

    public RemoveAccountPreference(Context c, AttributeSet a) {
        super(c, a);
    }

    public RemoveAccountPreference(Context c, AttributeSet a, int d) {
        super(c, a, d);
    }

    /**
     * The context must implement PreferenceActionListener, or the cast throws a
     * ClassCastException.
     */
    private void dispatchRemoveAccount() {
        Bundle args = new Bundle();
        args.putSerializable(SettingsAction.class.getName(), SettingsAction.REMOVE_ACCOUNT);
        args.putString("name", getPreferenceManager().getSharedPreferencesName()); 
        ((PreferenceActionListener)getContext()).onPreferenceAction(this, args);
    }

    @Override
    protected void onClick() {
        dispatchRemoveAccount();
    }
}

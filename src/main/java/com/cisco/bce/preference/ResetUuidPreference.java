/*
 * A preference that, on click, blanks the stored call-home uuid and sets its reset flag to 1, then
 * tells the hosting context. The host receives SettingsAction.RESET_IDENTIFIER together with the
 * shared-preferences file name.
 */
package com.cisco.bce.preference;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;
import android.util.AttributeSet;

import com.cisco.bce.R;
import com.cisco.bce.settings.PreferenceActionListener;
import com.cisco.bce.settings.SettingsAction;

public class ResetUuidPreference extends Preference {

    public ResetUuidPreference(Context context) {
        super(context);
    }

    public ResetUuidPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ResetUuidPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Both keys come from string resources and are written to this preference's own
     * SharedPreferences.
     */
    private void dispatchResetUuid() {
        // clear the stored uuid and flag it for reset
        SharedPreferences.Editor editor = getSharedPreferences().edit();
        editor.putString(getContext().getResources().getString(R.string.prefkey_call_home_uuid),"");
        editor.putInt(getContext().getResources().getString(R.string.prefkey_call_home_uuid_reset),1);
        // commit is synchronous, so the blank uuid and the flag are stored before the listener
        // runs.
        editor.commit();
        Bundle args = new Bundle();
        args.putSerializable(SettingsAction.class.getName(), SettingsAction.RESET_IDENTIFIER);
        // The context must implement PreferenceActionListener for the cast below to succeed.
        args.putString("name", getPreferenceManager().getSharedPreferencesName()); 
        ((PreferenceActionListener)getContext()).onPreferenceAction(this, args);
    }

    @Override
    protected void onClick() {
        dispatchResetUuid();
    }
}

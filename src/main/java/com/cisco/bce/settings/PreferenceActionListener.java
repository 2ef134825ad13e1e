/*
 * Callback that receives a preference together with a Bundle of extras.
 */
package com.cisco.bce.settings;

import android.os.Bundle;
import android.preference.Preference;

public interface PreferenceActionListener {

	void onPreferenceAction(Preference preference, Bundle extras);

}

/*
 * Supplies SharedPreferences for a name and mode, the same signature as Context's method.
 */
package com.cisco.bce.host;

import android.content.SharedPreferences;

public interface PreferencesProvider {
	public SharedPreferences getSharedPreferences(String name, int mode);
}

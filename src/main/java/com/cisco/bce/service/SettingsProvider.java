/*
 * Exposes named shared preferences, the default preferences and Android resources as one settings
 * source.
 */
package com.cisco.bce.service;

import android.content.SharedPreferences;
import android.content.res.Resources;

public interface SettingsProvider {

    SharedPreferences getSharedPreferences2(String preferencesKey);

    SharedPreferences getDefaultPreferences();

    Resources getResources();
}

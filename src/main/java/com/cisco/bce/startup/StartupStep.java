/*
 * Lifecycle contract for one startup step: attach supplies the host objects, then the other
 * callbacks receive start, create, resume and save-state events with their bundles.
 */
package com.cisco.bce.startup;

import android.os.Bundle;

import com.cisco.bce.host.PreferencesProvider;
import com.cisco.bce.resources.StringResources;
import com.cisco.bce.ui.ActivityHost;

public interface StartupStep {

    void attach(final ActivityHost activity,
                final PreferencesProvider host,
                final StringResources context);

    void onStart();

    void onCreate(Bundle savedInstanceState);

    void onResume(Bundle savedInstanceState);

    void onSaveState(Bundle state);

}

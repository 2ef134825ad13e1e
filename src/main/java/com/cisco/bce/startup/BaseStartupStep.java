/*
 * Default StartupStep that keeps the collaborators passed to attach in protected fields and gives
 * every lifecycle callback an empty body, so subclasses override only the callbacks they need.
 */
package com.cisco.bce.startup;

import android.os.Bundle;

import com.cisco.bce.host.PreferencesProvider;
import com.cisco.bce.resources.StringResources;
import com.cisco.bce.ui.ActivityHost;

public abstract class BaseStartupStep implements StartupStep {

    protected PreferencesProvider host;
    protected ActivityHost activity;
    protected StringResources context;

    public BaseStartupStep() {

    }

    @Override
    public void attach(final ActivityHost activity,
                       final PreferencesProvider host,
                       final StringResources context) {
        // All three fields are null until this runs; attaching again replaces them.
        this.activity = activity;
        this.host = host;
        this.context = context;
    }

    @Override
    public void onStart() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
    }

    @Override
    public void onResume(Bundle savedInstanceState) {
    }

    @Override
    public void onSaveState(Bundle state) {
    }

}

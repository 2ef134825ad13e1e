/*
 * Holds startup steps in insertion order and forwards each lifecycle call to every one of them in
 * that order. Elements are cast to StartupStep, so a fan-out method throws ClassCastException when
 * it reaches any other kind of element. An empty list makes every call a no-op.
 */
package com.cisco.bce.startup;

import android.os.Bundle;

import com.cisco.bce.host.PreferencesProvider;
import com.cisco.bce.resources.StringResources;
import com.cisco.bce.ui.ActivityHost;

import java.util.ArrayList;

public abstract class AbstractStepList extends ArrayList implements StepList {
    @Override
    public void startAll(){
        for (Object step : this) {
            ((StartupStep)step).onStart();
        }
    }

    @Override
    public void createAll(Bundle savedInstanceState) {
        for (Object step : this) {
            ((StartupStep)step).onCreate(savedInstanceState);
        }
    }

    @Override
    public void attachAll(ActivityHost activity, PreferencesProvider host, StringResources context) {
        // Call this before createAll or the other fan-outs: BaseStartupStep fields stay null until
        // attach, and MigrationStep reads activity in onCreate.
        for (Object step : this) {
            ((StartupStep)step).attach(activity, host, context);
        }
    }

    @Override
    public void resumeAll(Bundle savedInstanceState) {
        for (Object step : this) {
            ((StartupStep)step).onResume(savedInstanceState);
        }
    }

    @Override
    public void saveAll(Bundle savedInstanceState) {
        for (Object step : this) {
            ((StartupStep)step).onSaveState(savedInstanceState);
        }
    }

}

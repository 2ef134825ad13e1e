/*
 * List of startup steps whose fan-out methods deliver one lifecycle call to every element;
 * AbstractStepList applies them in insertion order.
 */
package com.cisco.bce.startup;

import android.os.Bundle;

import com.cisco.bce.host.PreferencesProvider;
import com.cisco.bce.resources.StringResources;
import com.cisco.bce.ui.ActivityHost;

import java.util.List;

public interface StepList extends List {

    void startAll();

    void createAll(Bundle savedInstanceState);

    void attachAll(ActivityHost activity, PreferencesProvider host, StringResources context);

    void resumeAll(Bundle savedInstanceState);

    void saveAll(Bundle state);
}

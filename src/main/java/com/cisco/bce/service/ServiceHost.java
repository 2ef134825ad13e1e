/*
 * Merges the preferences, bridge, settings and activity-host roles into one interface and adds
 * access to the worker components.
 */
package com.cisco.bce.service;

import com.cisco.bce.host.PreferencesProvider;
import com.cisco.bce.ui.ActivityHost;

public interface ServiceHost
	extends PreferencesProvider, ServiceBridge, SettingsProvider, ActivityHost {
	ServiceComponents getWorker();
}

package com.cisco.bce.fragment;

import com.cisco.bce.host.PreferencesProvider;
import com.cisco.bce.resources.StringResources;

/**
 * Gives access to the shared preferences and resources of the hosting context.
 */
public interface ContextProvider extends PreferencesProvider, StringResources {

}

/*
 * Declares a rule that is applied to a raw preferences map, given string resources.
 */
package com.cisco.bce.prefs.rules;

import com.cisco.bce.resources.StringResources;

import java.util.Map;

public interface PrefsRule {
	public void apply(StringResources stringResources, Map origPrefs);
}

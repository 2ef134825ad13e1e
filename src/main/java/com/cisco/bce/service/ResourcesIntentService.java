/*
 * Abstract IntentService base that fulfils StringResources by reading plurals, string arrays and
 * booleans from the service's own Resources.
 */
package com.cisco.bce.service;

import android.app.IntentService;

import com.cisco.bce.resources.StringResources;

public abstract class ResourcesIntentService extends IntentService
	implements StringResources {

	public ResourcesIntentService(String name) {
		super(name);
	}

	@Override
	public String formatString(int id, int quantity, Object... args) {
		// Picks the plural form that matches quantity and formats it with args; e.g. quantity 1
		// selects the "one" form where the locale has one.
		return getResources().getQuantityString(id, quantity, args);
	}

	@Override
	public String[] getStringArray2(int id) {
		return getResources().getStringArray(id);
	}

	@Override
	public boolean getBoolean2(int id) {
		return getResources().getBoolean(id);
	}
}

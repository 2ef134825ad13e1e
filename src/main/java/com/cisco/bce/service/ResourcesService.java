/*
 * Abstract Service base with the same StringResources lookups as ResourcesIntentService; each
 * reads from this service's Resources and throws NotFoundException for an unknown id.
 */
package com.cisco.bce.service;

import android.app.Service;

import com.cisco.bce.resources.StringResources;

public abstract class ResourcesService extends Service
	implements StringResources {

	@Override
	public String formatString(int id, int quantity, Object... args) {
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

/*
 * Holds four collaborators that are given once at construction and only returns them. The fields
 * are final and there are no setters, so a session keeps the same database, preferences, resources
 * and storage for its whole life. None of them is checked for null.
 */
package com.cisco.bce.session;

import com.cisco.bce.applicationController.ContentStorage;
import com.cisco.bce.db.DatabaseProvider;
import com.cisco.bce.host.PreferencesProvider;
import com.cisco.bce.resources.StringResources;

/**
 * What the list loaders read through: the database, the preferences, the string resources and
 * the stored content of the screen that opened the session.
 */
public class ClientSession {
	private final DatabaseProvider database;
	private final PreferencesProvider preferences;
	private final StringResources resources;
	private final ContentStorage storage;

	public ClientSession(DatabaseProvider database, PreferencesProvider preferences,
			StringResources resources, ContentStorage storage) {
		this.database = database;
		this.preferences = preferences;
		this.resources = resources;
		this.storage = storage;
	}

	public DatabaseProvider getDatabase() {
		return database;
	}

	public PreferencesProvider getPreferences() {
		return preferences;
	}

	public StringResources getResources() {
		return resources;
	}

	public ContentStorage getStorage() {
		return storage;
	}
}

/*
 * Process-wide holder that gives out one of two lazily created DatabaseHelper instances,
 * production or test, according to the current mode. init2 must supply a Context, and setMode must
 * choose a mode, before getDatabase is first called. Each helper is created once and then reused.
 */
package com.cisco.bce.db;

import android.content.Context;

public class DatabaseManager {

	/**
	 * Must be set through setMode before getDatabase; switching on a null enum throws
	 * NullPointerException.
	 */
	private static volatile DatabaseMode mode;
	private static DatabaseProvider productionDatabase;
	private static DatabaseProvider testDatabase;
	private static Context appContext;

	public synchronized static DatabaseProvider getDatabase() {
		DatabaseProvider provider = null;
		switch (mode) {
		case PRODUCTION:
			provider = getProductionDatabase();
			break;
		case TEST:
			provider = getTestDatabase();
			break;
		}
		return provider;
	}

	/**
	 * Only stores the context. The helpers are created later, on first use.
	 */
	public synchronized static void init2(Context context) {
		appContext = context;
	}
	
	public synchronized static void setMode(DatabaseMode databaseMode) {
		mode = databaseMode;
	}

	/**
	 * Throws IllegalStateException if init2 has not stored a context yet. Each later call returns
	 * the same instance.
	 */
	private static DatabaseProvider getProductionDatabase() {
		if (productionDatabase == null) {
			if (appContext != null) {
				productionDatabase = new DatabaseHelper(appContext, "ciscobce3_0_0.sqlite", 1); 
			} else {
				throw new IllegalStateException("Initiation wasn't performed. Call init() method to supply context here.");
			}
		}
		return productionDatabase;
	}

	private static DatabaseProvider getTestDatabase() {
		if (testDatabase == null) {
			if (appContext != null) {
				testDatabase = new DatabaseHelper(appContext, "testciscobce12.sqlite", 1); 
			} else {
				throw new IllegalStateException("Initiation wasn't performed. Call init() method to supply context here.");
			}
		}
		return testDatabase;
	}

}

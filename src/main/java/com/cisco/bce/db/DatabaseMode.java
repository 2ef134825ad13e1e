/*
 * The two database targets that DatabaseManager can switch between.
 */
package com.cisco.bce.db;

public enum DatabaseMode {
	
	PRODUCTION,
	TEST

}

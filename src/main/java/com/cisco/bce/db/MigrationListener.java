/*
 * Receives AccountMigrator progress: run sends step 0 with 0 of 1, then step 1 with processed and
 * total message counts.
 */
package com.cisco.bce.db;

public interface MigrationListener {
	public void onProgress(AccountMigrator sender, int step, int steps, int total);
}

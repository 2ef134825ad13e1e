/*
 * During onCreate, looks for a legacy database file. If that database holds accounts, the user is
 * sent to SimpleMigrateScreen and this screen finishes. Otherwise a request clears the old
 * database. A missing file changes nothing.
 */
package com.cisco.bce.startup;

import android.content.Context;
import android.os.Bundle;

import com.cisco.bce.db.DatabaseHelper;
import com.cisco.bce.host.PreferencesProvider;
import com.cisco.bce.resources.StringResources;
import com.cisco.bce.ui.SimpleMigrateScreen;
import com.cisco.bce.ui.fragments.requests.BceFragmentClearOldDatabaseRequest;

import java.io.File;

public class MigrationStep extends BaseStartupStep {

    private void checkLegacyDatabase() {

        final String sDbName11 = "ciscobce2_0_0.sqlite";

        File oExtFileRef = activity.getDatabasePath(sDbName11);

        if (oExtFileRef != null && oExtFileRef.exists()) {

                // Opened at version 1 through DatabaseHelper; activity must also be a Context,
                // PreferencesProvider and StringResources, or the casts here and below throw
                // ClassCastException.
                DatabaseHelper migrated = new DatabaseHelper((Context) activity, sDbName11, 1);

                // accounts still stored in the old database: let the user migrate them
                if (migrated.getAccountDao().getAll().size() > 0) {
                    activity
                            .launchIntent(activity.createIntent(SimpleMigrateScreen.class));

                    activity.finish();
                } else {
                    new BceFragmentClearOldDatabaseRequest()
                            .invoke(activity, (PreferencesProvider) activity, (StringResources) activity);
                }

        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Needs attach to have run first, because activity is read here.
        this.checkLegacyDatabase();

    }

}

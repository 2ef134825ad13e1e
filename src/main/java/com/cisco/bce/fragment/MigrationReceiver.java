/*
 * Receives migration broadcasts for MigrateFragment. A per-item broadcast updates the progress
 * bar; a completion broadcast records in the app's shared preferences whether any accounts exist,
 * then starts the launch screen and finishes the current activity.
 */
package com.cisco.bce.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.cisco.bce.applicationController.ApplicationContext;
import com.cisco.bce.db.DatabaseManager;
import com.cisco.bce.ui.SimpleLaunchScreen;

import java.util.List;

class MigrationReceiver extends BroadcastReceiver {
    /**
     * {@inheritDoc}
     */
    @Override
    public void onReceive (Context c, Intent data) {
        // Reads the fragment's context field, so it relies on onActivityCreated having run.
        if (data.getAction().equals("MIGRATION_IS_OVER")) {
            SharedPreferences prefs = this.fragment.context
                .getSharedPreferences(ApplicationContext.class.getName(), 0);
            List accounts = DatabaseManager.getDatabase().getAccountDao().getAll();

            // hasAccounts is true only when the account list is non-null and non-empty.
            if (accounts != null && accounts.size() > 0) {
                prefs.edit().putBoolean("hasAccounts", true).commit();
            }
            else {
                prefs.edit().putBoolean("hasAccounts", false).commit();
            }

            Intent launchIntent = new Intent(this.fragment.getActivity(), SimpleLaunchScreen.class);

            // The launch screen is started before the current activity is finished.
            this.fragment.getActivity().startActivity(launchIntent);
            this.fragment.getActivity().finish();
        }
        else if (data.getAction().equals("ITEM_IS_MIGRATED")) {
            int currentItem = data.getIntExtra("CURRENT_ITEM", -1);
            int totalItems = data.getIntExtra("ALL_ITEMS", -1);
            // Integer percentage, truncated: item 3 of 12 gives 300 / 12 = 25, and item 5 of 7
            // gives 500 / 7 = 71.
            int progress = currentItem * 100 / totalItems;

            this.fragment.setProgress(progress);
        }
    }

    MigrationReceiver (final MigrateFragment fragment) {
        this.fragment = fragment;
    }

    /* parent fragment */
    final private MigrateFragment fragment;
}

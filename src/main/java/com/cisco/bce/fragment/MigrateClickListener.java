/*
 * Forwards a click on the view it is attached to into MigrateFragment.startMigration.
 */
package com.cisco.bce.fragment;

import android.view.View;

class MigrateClickListener implements View.OnClickListener {
    @Override
    public void onClick (View v) {
        this.fragment.startMigration();
    }

    MigrateClickListener (final MigrateFragment fragment) {
        this.fragment = fragment;
    }

    final private MigrateFragment fragment;
}

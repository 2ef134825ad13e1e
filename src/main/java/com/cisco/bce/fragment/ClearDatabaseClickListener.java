/*
 * Forwards a click on the view it is attached to into the migrate fragment's clear-database
 * request.
 */
package com.cisco.bce.fragment;

import android.view.View;

class ClearDatabaseClickListener implements View.OnClickListener {
    @Override
    public void onClick (View v) {
        this.fragment.startClearDatabase();
    }

    ClearDatabaseClickListener (final MigrateFragment fragment) {
        this.fragment = fragment;
    }

    final private MigrateFragment fragment;
}

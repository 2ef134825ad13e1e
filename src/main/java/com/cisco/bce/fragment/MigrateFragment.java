/*
 * Offers to migrate or clear an old database and shows migration progress. The buttons hand
 * requests to the host activity, which must implement RequestHost, StringResources and
 * PreferencesProvider for anything to happen. MigrationReceiver, registered between onStart and
 * onStop, drives setProgress and, on completion, uses the context field. The migrating flag and
 * the progress survive recreation through the saved instance state.
 */
package com.cisco.bce.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cisco.bce.R;
import com.cisco.bce.host.PreferencesProvider;
import com.cisco.bce.resources.StringResources;
import com.cisco.bce.ui.RequestHost;
import com.cisco.bce.ui.fragments.requests.BceFragmentClearOldDatabaseRequest;
import com.cisco.bce.ui.fragments.requests.BceFragmentMigrateRequest;

public class MigrateFragment extends Fragment {
    private TextView progressLabel;

    private ProgressBar progressBar;

    /**
     * Shown while migrating; excuseWrapper is shown otherwise, and setMigrating keeps one visible
     * and the other gone.
     */
    private View upgradeWrapper;

    private View excuseWrapper;

    /**
     * Mirrors the last value passed to setMigrating so onSaveInstanceState can store it.
     */
    private boolean migrating;

    /**
     * Mirrors the last value passed to setProgress, as a percentage, for the saved instance state.
     */
    private int progress;

    /**
     * Created with the fragment and reused for each onStart and onStop registration pair.
     */
    private BroadcastReceiver receiver = new MigrationReceiver(this);

    public static MigrateFragment newInstance () {
        return new MigrateFragment();
    }

    /**
     * Needs the inflated view, so it runs from onActivityCreated before any other method uses
     * these fields.
     */
    private void bindViews () {
        this.excuseWrapper = this.getView().findViewById(R.id.excuseLabelWrapper);
        this.upgradeWrapper = this.getView().findViewById(R.id.upgradeLabelWrapper);
        this.progressBar = (ProgressBar) this.getView().findViewById(R.id.progressBar);
        this.progressLabel = (TextView) this.getView().findViewById(R.id.progressLabel);
        this.getView().findViewById(R.id.migrateButton).setOnClickListener(new MigrateClickListener(this));
        this.getView().findViewById(R.id.clearButton).setOnClickListener(new ClearDatabaseClickListener(this));
    }

    /**
     * Sets the bar to the given value and the label to the value followed by a percent sign, for
     * example 25 shows 25%; bindViews must have run first.
     */
    public void setProgress (int progress) {
        this.progress = progress;
        this.progressBar.setProgress(progress);
        this.progressLabel.setText(progress + "%");
    }

    /**
     * 8 hides a wrapper and 0 shows it (View.GONE and View.VISIBLE), so exactly one of the two
     * panels is visible.
     */
    public void setMigrating (boolean migrating) {
        this.migrating = migrating;
        if (migrating) {
            this.excuseWrapper.setVisibility(8);
            this.upgradeWrapper.setVisibility(0);
        }
        else {
            this.upgradeWrapper.setVisibility(8);
            this.excuseWrapper.setVisibility(0);
        }
    }

    /**
     * Does nothing unless the activity implements all three interfaces; otherwise it switches to
     * the upgrade panel, resets progress to 0 and starts the migrate request.
     */
    public void startMigration () {
        Activity activity = this.getActivity();

        if (activity instanceof RequestHost &&
                activity instanceof StringResources &&
                activity instanceof PreferencesProvider) {
            this.setMigrating(true);
            this.setProgress(0);
            new BceFragmentMigrateRequest()
                .invoke((RequestHost) activity, (PreferencesProvider) activity,
                    (StringResources) activity);
        }
    }

    /**
     * Set to the activity in onActivityCreated; MigrationReceiver reads it to open shared
     * preferences.
     */
    Context context;

    /**
     * Applies the same three-interface check as startMigration but leaves the panels and progress
     * unchanged.
     */
    public void startClearDatabase () {
        Activity activity = this.getActivity();

        if (activity instanceof RequestHost && activity instanceof StringResources &&
                activity instanceof PreferencesProvider) {
            new BceFragmentClearOldDatabaseRequest()
                .invoke((RequestHost) activity, (PreferencesProvider) activity,
                    (StringResources) activity);
        }
    }

    /**
     * Returns true only if the excuse panel was visible (0) beforehand; the panel is hidden in
     * either case.
     */
    public boolean dismissExcuse () {
        boolean returnValue = this.excuseWrapper.getVisibility() == 0;

        this.excuseWrapper.setVisibility(8);

        return returnValue;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onActivityCreated (Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Stored before the receiver is registered in onStart, so a completion broadcast always
        // finds it set.
        this.context = this.getActivity();
        this.bindViews();

        // State is restored only on recreation; a new fragment keeps the layout's initial
        // visibility and progress.
        if (savedInstanceState != null) {
            this.migrating = savedInstanceState.getBoolean("IS_MIGRATING");
            this.progress = savedInstanceState.getInt("MIGRATION_PROGRESS");
            this.setMigrating(this.migrating);
            this.setProgress(this.progress);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public View onCreateView (LayoutInflater inflater, ViewGroup container,
                              Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragm_migrate, container, false);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onSaveInstanceState (Bundle outState) {
        // These keys match the ones read back in onActivityCreated.
        outState.putBoolean("IS_MIGRATING", this.migrating);
        outState.putInt("MIGRATION_PROGRESS", this.progress);
        super.onSaveInstanceState(outState);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onStart () {
        super.onStart();

        IntentFilter filter = new IntentFilter();

        // The two actions MigrationReceiver handles: completion and per-item progress.
        filter.addAction("MIGRATION_IS_OVER");
        filter.addAction("ITEM_IS_MIGRATED");
        // Local broadcasts are delivered only within the app process.
        LocalBroadcastManager.getInstance(this.getActivity()).registerReceiver(this.receiver, filter);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onStop () {
        // Pairs with the registration in onStart, so no updates reach the views while the fragment
        // is stopped.
        LocalBroadcastManager.getInstance(this.getActivity()).unregisterReceiver(this.receiver);
        super.onStop();
    }
}

/*
 * Runs the contextual action mode for the manage-details list. It inflates the
 * am_selected_manage_details menu and reports to the host activity with a Bundle whose
 * "ActionModeAction" string holds an ActionModeAction constant name. Lock and expiration clicks
 * send LOCK or EXPIRATION, and closing the mode sends FINISH. Each report casts the activity to
 * ActionModeHost, so the host must implement it.
 */
package com.cisco.bce.actionmode;

import android.app.Activity;
import android.os.Bundle;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.AbsListView;

import com.cisco.bce.R;

/**
 * Action mode callback for the manage details selection; forwards the
 * chosen action to the host activity.
 */
public class ActionModeCallback implements AbsListView.MultiChoiceModeListener {

    /**
     * Host activity
     */
    private Activity activity;

    /**
     * Constructor for the callback
     * 
     * @param activity - Host activity for the callback
     */
    public ActionModeCallback(Activity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode,
            Menu menu) {

        MenuInflater menuInflater = mode.getMenuInflater();
        menuInflater.inflate(R.menu.am_selected_manage_details, menu);
        // Returning true lets the action mode start.
        return true;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode,
            MenuItem item) {

        Bundle actionPayLoad = new Bundle();

        // Other item ids send nothing but still return true, so the click counts as handled.
        switch (item.getItemId()) {
            case R.id.menu_lock_messages:
                actionPayLoad.putString("ActionModeAction",
                        com.cisco.bce.utils.ActionModeAction.LOCK.name());
                ((com.cisco.bce.host.ActionModeHost) this.activity).onActionStarted(mode,
                        actionPayLoad);
                break;
            case R.id.menu_expire_messages:
                actionPayLoad.putString("ActionModeAction",
                        com.cisco.bce.utils.ActionModeAction.EXPIRATION.name());
                ((com.cisco.bce.host.ActionModeHost) this.activity).onActionStarted(mode,
                        actionPayLoad);
                break;
        }
        return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode,
            Menu menu) {
        // false: the menu stays as inflated.
        return false;
    }

    @Override
    public void onDestroyActionMode(final ActionMode mode) {

        // Sent whenever the mode is destroyed, so the host hears of every close.
        Bundle actionPayLoad = new Bundle();
        actionPayLoad.putString("ActionModeAction",
                com.cisco.bce.utils.ActionModeAction.FINISH.name());
        ((com.cisco.bce.host.ActionModeHost) this.activity).onActionStarted(mode,
                actionPayLoad);
    }

    /**
     * Check changes send nothing; only menu clicks and closing reach the host.
     */
    @Override
    public void onItemCheckedStateChanged(ActionMode mode,
            int itemPosition,
            long itemId,
            boolean checked) {

    }

}

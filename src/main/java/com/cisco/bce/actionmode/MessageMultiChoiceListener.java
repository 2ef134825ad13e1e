/*
 * Handles multi-choice selection in the message list. It inflates the am_selected_message menu and
 * reports to the host activity, cast to ActionModeHost, with a Bundle whose "ActionModeAction"
 * names an ActionModeAction constant. A delete click sends DELETE plus the clicked item's title
 * under "actionItem". Every check change sends CHECK without the position, id or state, so the
 * host must read the selection itself.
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
 * Manages multiple choices of the items.
 */
public class MessageMultiChoiceListener implements AbsListView.MultiChoiceModeListener {

    /**
     * Activity host
     */
    private Activity activity;

    /**
     * Constructor
     * 
     * @param activity - Host activity for the callback
     */
    public MessageMultiChoiceListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode,
            Menu menu) {

        MenuInflater menuInflater = mode.getMenuInflater();
        menuInflater.inflate(R.menu.am_selected_message, menu);
        return true;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode,
            MenuItem item) {

        // Only the delete item is handled; any other id is ignored but still counts as handled.
        switch (item.getItemId()) {
            case R.id.menu_delete_messages:
                Bundle actionPayLoad = new Bundle();
                actionPayLoad.putString("ActionModeAction",
                        com.cisco.bce.utils.ActionModeAction.DELETE.name());
                actionPayLoad.putString("actionItem",
                        item.getTitle().toString());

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

    /**
     * Closing the mode sends nothing to the host, unlike ActionModeCallback, which sends FINISH.
     */
    @Override
    public void onDestroyActionMode(ActionMode mode) {
    }

    @Override
    public void onItemCheckedStateChanged(ActionMode mode,
            int itemPosition,
            long itemId,
            boolean checked) {

        /*
         * Delegates to the host activity
         */
        Bundle actionPayLoad = new Bundle();
        actionPayLoad.putString("ActionModeAction",
                com.cisco.bce.utils.ActionModeAction.CHECK.name());
        ((com.cisco.bce.host.ActionModeHost) this.activity).onActionStarted(mode,
                actionPayLoad);
    }

}

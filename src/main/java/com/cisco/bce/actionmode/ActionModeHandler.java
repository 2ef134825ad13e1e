package com.cisco.bce.actionmode;

import android.view.ActionMode;

/**
 * Holds the ActionMode being executed.
 */
public class ActionModeHandler extends com.cisco.bce.applicationController.task.BaseTask {

    private ActionMode       actionMode;

    /**
     * Set Action Mode
     *
     * @param mode the action mode
     * @return this handler
     */
    public ActionModeHandler setActionMode(ActionMode mode) {
        // Stores the mode as given. Returning this lets calls be chained.
        this.actionMode = mode;
        return this;
    }

    /**
     * Get Action mode
     *
     * @return the action mode
     */
    public ActionMode getActionMode() {
        return actionMode;
    }
}

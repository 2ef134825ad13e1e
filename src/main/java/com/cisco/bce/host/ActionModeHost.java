/*
 * Callback by which a list action mode hands its host the started mode and a bundle naming the
 * chosen action.
 */
package com.cisco.bce.host;

import android.os.Bundle;
import android.view.ActionMode;

/**
 * Activity that hosts a list action mode: the mode's callbacks hand it the chosen action
 * ("ActionModeAction" in the payload, a name of ActionModeAction).
 */
public interface ActionModeHost {
	void onActionStarted(ActionMode mode, Bundle actionPayLoad);
}

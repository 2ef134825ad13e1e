/*
 * A callback that receives an ActionMode together with a Bundle of data.
 */
package com.cisco.bce.host;

import android.os.Bundle;
import android.view.ActionMode;

public interface ActionModeCallback {
	public void onActionStarted(ActionMode actionMode, Bundle data);
}

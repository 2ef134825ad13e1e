/*
 * Receives controller events: attachment during register, then selection of an account row, an
 * ordinary folder row or the Manage row, each with an extras bundle.
 */
package com.cisco.bce.ui;

import android.os.Bundle;

public interface NavigationCallbacks {

    public void onAttached(NavigationController controller);

    public void onAccountSelected(NavigationController controller, Bundle args);

    public void onFolderSelected(NavigationController controller, Bundle args);

    public void onManageSelected(NavigationController controller, Bundle args);
}

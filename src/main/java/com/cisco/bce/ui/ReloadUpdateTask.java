/*
 * Rebuilds rows from a refreshed account list and pushes them into the controller's existing
 * adapter, leaving the installed wrapper, the selection and the busy count untouched.
 */
package com.cisco.bce.ui;

import com.cisco.bce.dbObject.Folder;

import java.util.List;

class ReloadUpdateTask implements Runnable {

    private final ReloadTask loader;
    private final List items;

    ReloadUpdateTask(ReloadTask loader, List items) {
        this.loader = loader;
        this.items = items;
    }

    @Override
    public void run() {

        List navigationItems = loader.owner.buildNavigationItems(items, Folder.values());

        loader.owner.adapter.updateItems(navigationItems);
    }
}

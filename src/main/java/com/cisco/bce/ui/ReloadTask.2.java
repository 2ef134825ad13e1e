package com.cisco.bce.ui;

import com.cisco.bce.loader.NavigationDataLoader;

import java.util.List;

/**
 * Loads navigation data off the main thread for an in-place refresh of the existing adapter.
 */
class ReloadTask implements Runnable {

    final NavigationController owner;

    ReloadTask(NavigationController owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        NavigationDataLoader navigationDataLoader = new NavigationDataLoader(owner.context, owner.session);
        List items = navigationDataLoader.load();
        ReloadUpdateTask updateTask = new ReloadUpdateTask(this,items);
        owner.handler.post(updateTask);
    }
}

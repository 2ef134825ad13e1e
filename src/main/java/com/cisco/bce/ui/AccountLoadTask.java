/*
 * Background job that loads navigation data with the controller's context and session, then hands
 * the list to a NavigationUpdateTask posted on the controller's handler.
 */
package com.cisco.bce.ui;

import android.os.Bundle;

import com.cisco.bce.loader.NavigationDataLoader;

import java.util.List;

class AccountLoadTask implements Runnable {
    final NavigationController owner;
    /**
     * Optional selection extras; null when started by register, read later by
     * NavigationUpdateTask.
     */
    final Bundle bundle;

    AccountLoadTask(NavigationController owner, Bundle bundle) {
        this.owner = owner;
        this.bundle = bundle;
    }

    @Override
    public void run() {
        NavigationDataLoader navigationDataLoader = new NavigationDataLoader(owner.context, owner.session);
        List items = navigationDataLoader.loadNavigationData();
        NavigationUpdateTask updateTask = new NavigationUpdateTask(this, items);
        owner.handler.post(updateTask);
    }
}

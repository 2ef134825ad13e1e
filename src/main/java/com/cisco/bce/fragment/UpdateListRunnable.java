/*
 * Applies a finished background load to the list, and is meant to run on the fragment handler's
 * thread. It rebuilds the rows with collectMetrics and updates the existing adapter in place.
 */
package com.cisco.bce.fragment;

import com.cisco.bce.adapter.NavigationAdapter;
import com.cisco.bce.dbObject.Folder;

import java.util.List;

class UpdateListRunnable implements Runnable {
	final LoadAccountsRunnable loader;
	final List accounts;
	UpdateListRunnable(LoadAccountsRunnable loader, List accounts) {
		this.loader = loader;
		this.accounts = accounts;
	}
	@Override
	public void run() {
		final List navigationItems = loader.fragment.collectMetrics(accounts, Folder.values());
		// Expects the adapter that setupAdapter installs in onActivityCreated; no adapter is
		// created here.
		final NavigationAdapter adapter = (NavigationAdapter) loader.fragment.getListAdapter();
		adapter.updateItems(navigationItems);		
	}
}

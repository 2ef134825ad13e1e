/*
 * Loads navigation data on the thread that runs it and hands the result to UpdateListRunnable
 * through the fragment's handler. That way the adapter is changed only on the handler's looper
 * thread.
 */
package com.cisco.bce.fragment;

import com.cisco.bce.loader.NavigationDataLoader;

import java.util.List;

class LoadAccountsRunnable implements Runnable {
	final AccountListFragment fragment;
	LoadAccountsRunnable(AccountListFragment fragment) {
		this.fragment = fragment;
	}
	@Override
	public void run() {
		final NavigationDataLoader loader = new NavigationDataLoader(fragment.getActivity(), fragment.dataLoader) ;
		// Runs off the UI thread, so only the fragment's handler may use this result to touch the
		// views.
		final List accounts = loader.loadNavigationData();
		fragment.handler.post(new UpdateListRunnable(this, accounts));
	}
}

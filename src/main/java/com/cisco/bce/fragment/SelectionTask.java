/*
 * Queued by reloadSelection and run by onAccountsLoaded, so the recipient selection is applied
 * only after fresh rows are in the adapter.
 */
package com.cisco.bce.fragment;

import com.cisco.bce.applicationController.task.BaseTask;

class SelectionTask extends BaseTask {
	final AccountListFragment fragment;
	SelectionTask(AccountListFragment fragment) {
		super();
		this.fragment = fragment;
	}
	@Override
	public void run() {
		fragment.selectRecipient(getArguments());		
	}
}

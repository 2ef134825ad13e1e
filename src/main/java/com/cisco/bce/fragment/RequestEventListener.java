/*
 * Reacts to request bundles from the host activity. A finished Sent messages sync rebuilds the
 * fragment's view, and new or deleted IMAP messages start a background reload of the account list.
 */
package com.cisco.bce.fragment;

import android.os.Bundle;

import com.cisco.bce.model.Request;
import com.cisco.bce.receivers.BundleListener;
import com.cisco.bce.service.RequestStatus;

class RequestEventListener implements BundleListener {
	final AccountListFragment fragment;
	
	RequestEventListener(AccountListFragment fragment) {
		this.fragment = fragment;
	}
	@Override
	public boolean accepts(Bundle bundle) {		
		return false;
	}
	@Override
	public void deliver(Bundle bundle) {
		// The bundle must hold a Request under its class name; the switch then picks the fragment
		// action from the request's operation.
		Request request = (Request)bundle.get(Request.class.getName());		
		RequestStatus operation =  request.getOperation();
		
		switch (operation) {
		case SYNC_SENT_MESSAGES:
			fragment.refreshFragment();
			break;
		case SYNC_IMAP_FOLDER_NEW_MESSAGE:
		case SYNC_IMAP_FOLDER_DELETE_MESSAGE:
			fragment.loadAccountsAsync();
			break;
		// All other operations are ignored.
		default:
			break;
		}		
	}
}

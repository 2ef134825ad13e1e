/*
 * Bundle listener that refreshes the manage screen's list only when a delivered bundle carries a
 * Request whose operation is SYNC_SENT_MESSAGES. Any StateSavedException from the refresh
 * propagates to the caller.
 */
package com.cisco.bce.ui;

import android.os.Bundle;

import com.cisco.bce.model.Request;
import com.cisco.bce.receivers.BundleListener;
import com.cisco.bce.service.RequestStatus;
import com.cisco.bce.ui.exception.StateSavedException;

class ManageReceiver implements BundleListener {
	final SimpleManageScreen screen;

	ManageReceiver(SimpleManageScreen screen) {
		this.screen = screen;
	}

	@Override
	public boolean accepts(Bundle bundle) {
		return false;
	}

	@Override
	public void deliver(Bundle bundle) throws StateSavedException {
		// Reads the request stored under Request's class name. A bundle without one, or with
		// another operation, leaves the screen untouched.
		Request request = bundle.getParcelable(Request.class.getName());
		if (request != null) {
			RequestStatus op = request.getOperation();
			if (op == RequestStatus.SYNC_SENT_MESSAGES) {
				screen.refreshList(bundle);
			}
		}
	}
}

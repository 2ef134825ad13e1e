/*
 * A callback interface that is handed a RequestStatus through onServiceReady.
 */
package com.cisco.bce.callback;

import com.cisco.bce.service.RequestStatus;

public interface ServiceCallback {
	public void onServiceReady(RequestStatus state);
}

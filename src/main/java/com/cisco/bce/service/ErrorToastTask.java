/*
 * Runnable that shows a short generic-failure toast using the dispatcher host's context;
 * RequestDispatcher posts it through host.post2 when request processing throws.
 */
package com.cisco.bce.service;

import android.widget.Toast;

import com.cisco.bce.R;

class ErrorToastTask implements Runnable {
	final RequestDispatcher dispatcher;

	ErrorToastTask(RequestDispatcher dispatcher) {
		this.dispatcher = dispatcher;
	}

	@Override
	public void run() {
		Toast.makeText(dispatcher.host.getContext(), R.string.msg_general_app_failure, Toast.LENGTH_SHORT).show();
	}
}

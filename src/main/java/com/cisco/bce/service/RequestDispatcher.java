/*
 * Runs a parcelled request on behalf of a service host and records the outcome back into the same
 * bundle. RequestTask calls requiresCrypto and processRequest on a worker thread. processRequest
 * either executes the request or stores the given non-zero code as the request's retries value. On
 * any exception it posts an error toast and stores 1003 instead.
 */
package com.cisco.bce.service;

import android.os.Bundle;

import com.cisco.bce.applicationController.ApplicationContext;
import com.cisco.bce.asyncRequests.AsyncRequest;
import com.cisco.bce.asyncRequests.BaseRequest;
import com.cisco.bce.holder.ValueHolder;
import com.cisco.bce.holder.ValueHolderImpl;
import com.cisco.bce.model.Request;
import com.cisco.bce.h.EncryptionPrefs;

public class RequestDispatcher {
	/**
	 * Package-private, so RequestTask and ErrorToastTask can call dispatch, post2 and getContext
	 * on it directly.
	 */
	ServiceBridge host;
	private ServiceHost2 owner;
	private ValueHolder eventBus;

	public RequestDispatcher(ServiceBridge host, ServiceHost2 owner) {
		this.host = host;
		this.owner = owner;
		this.eventBus = new ValueHolderImpl();
		eventBus.setValue(new EncryptionPrefs(this.owner.getServices().getStorage()));
	}

	Bundle processRequest(Bundle input, byte[] key, int connectivityCode) {
		try {
			BaseRequest base = input.getParcelable(BaseRequest.class.getName());
			Request request = base.getRequest();

			// Only a code of 0 runs the request; any other code is kept instead, e.g. a code of
			// 1002 becomes retries 1002 and nothing executes.
			if (connectivityCode == 0)
				executeRequest(base, input, key);
			else
				request.setRetries(connectivityCode);

			input.putParcelable(Request.class.getName(), request);
		} catch (Exception e) {
			host.post2(new ErrorToastTask(this));

			// The catch path reads the Request stored under its own class key, not the one from
			// BaseRequest, so that entry must already be in the bundle.
			Request internalError = input.getParcelable(Request.class.getName());
			internalError.setRetries(1003);
			input.putParcelable(Request.class.getName(), internalError);
		}

		return input;
	}

	private Bundle executeRequest(AsyncRequest r, Bundle extras, byte[] key) {
		ApplicationContext.getInstance().checkStartup();
		r.execute(host, owner, eventBus, key, extras);
		return extras;
	}

	boolean requiresCrypto(RequestStatus operation) {
		return (operation == RequestStatus.ENCRYPT)
			|| (operation == RequestStatus.DECRYPT)
			|| (operation == RequestStatus.RETRIEVE_META_DATA)
			|| (operation == RequestStatus.CHECK_REGISTRATION_STATUS)
		;
	}

	public Runnable createTask(Bundle input) {
		return new RequestTask(this, input);
	}
}

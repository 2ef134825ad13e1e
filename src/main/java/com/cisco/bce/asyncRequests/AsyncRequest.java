package com.cisco.bce.asyncRequests;

import android.os.Bundle;

import com.cisco.bce.holder.ValueHolder;
import com.cisco.bce.model.Request;
import com.cisco.bce.service.ServiceBridge;
import com.cisco.bce.service.ServiceHost2;
import com.cisco.bce.ui.actions.Invokable;

/**
 * Request that runs against service components and reports its outcome by putting a Request into a
 * bundle.
 */
public interface AsyncRequest extends Invokable {


	void setRequest(Request request);
	
	/**
	 * Executes the inner logic; the resulting Request is put into the
	 * given bundle.
	 */
	void execute(ServiceBridge componentContext, ServiceHost2 serviceHost,
			ValueHolder holder, byte[] data, Bundle b);

	/**
	 * Returns the session id of this request, or null if there is none.
	 */
	String getSessionId();
	
	/**
	 * Same inputs as execute, but the work may run off the caller's thread.
	 */
	void executeInBackground(ServiceBridge componentContext,
			ServiceHost2 serviceHost, ValueHolder holder, byte[] data, Bundle b);

	Request getRequest();

}

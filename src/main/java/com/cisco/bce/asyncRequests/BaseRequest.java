package com.cisco.bce.asyncRequests;

import android.os.Bundle;

import com.cisco.bce.holder.ValueHolder;
import com.cisco.bce.service.ServiceBridge;
import com.cisco.bce.service.ServiceHost2;

/**
 * Runs a request off the calling thread by wrapping it with its arguments in a
 * DeferredRequestTask; each call starts its own new Thread and returns at once.
 */
public abstract class BaseRequest implements AsyncRequest {
	@Override
	public void executeInBackground(ServiceBridge componentContext,
			ServiceHost2 serviceHost, ValueHolder holder, byte[] data, Bundle b) {
		DeferredRequestTask t = new DeferredRequestTask(this, componentContext,
				serviceHost, holder, data, b);
		new Thread(t).start();
	}
}

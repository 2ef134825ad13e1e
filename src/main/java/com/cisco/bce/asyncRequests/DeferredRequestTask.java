/*
 * Holds a request together with every argument its execute method needs, so an executor or handler
 * can run the call later as a plain Runnable.
 */
package com.cisco.bce.asyncRequests;

import android.os.Bundle;

import com.cisco.bce.holder.ValueHolder;
import com.cisco.bce.service.ServiceBridge;
import com.cisco.bce.service.ServiceHost2;

/**
 * The fields are final and fixed at construction, so each run passes exactly the same bridge,
 * host, holder, key bytes and bundle.
 */
class DeferredRequestTask implements Runnable {

    final ServiceHost2 host;
    final ServiceBridge bridge;
    final BaseRequest request;
    final Bundle bundle;
    final ValueHolder holder;
    final byte[] keyBytes;

    DeferredRequestTask(BaseRequest request, ServiceBridge bridge, ServiceHost2 host, ValueHolder holder, byte[] keyBytes, Bundle bundle) {
        this.request = request;
        this.bridge = bridge;
        this.host = host;
        this.holder = holder;
        this.keyBytes = keyBytes;
        this.bundle = bundle;
    }

    /**
     * Runs on whichever thread runs this task. Results travel back only through the bundle,
     * because execute returns nothing.
     */
    @Override
    public void run() {
        request.execute(bridge, host, holder, keyBytes, bundle);
    }
}

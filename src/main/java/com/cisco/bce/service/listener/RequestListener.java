/*
 * Adds a general request failure to the three connection failures, each callback receiving the
 * failed request.
 */
package com.cisco.bce.service.listener;

import com.cisco.bce.asyncRequests.SdkAsyncRequest;
import com.cisco.bce.service.callback.ConnectionCallback;

/**
 * Told when a key server request fails, besides its connection problems.
 */
public interface RequestListener extends ConnectionCallback {
    void onRequestFailed(SdkAsyncRequest request);
}

/*
 * Three callbacks, one for each reason the connection failed, each given the SdkAsyncRequest that
 * was running.
 */
package com.cisco.bce.service.callback;

import com.cisco.bce.asyncRequests.SdkAsyncRequest;

/**
 * Told why a message sync could not reach the key server.
 */
public interface ConnectionCallback {
    void onLoginFailed(SdkAsyncRequest request);

    void onConnectionDisabled(SdkAsyncRequest request);

    void onConnectionFailed(SdkAsyncRequest request);
}

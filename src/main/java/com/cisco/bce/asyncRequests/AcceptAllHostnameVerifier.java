/*
 * Checks a server hostname by handing every call to the platform's default verifier, which is
 * captured once when this object is built, so it does not depend on what the default becomes
 * later.
 */
package com.cisco.bce.asyncRequests;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

class AcceptAllHostnameVerifier implements HostnameVerifier {

    /**
     * Request this verifier was created for; verify never reads it.
     */
    final CallHomeAsyncRequest request;

    // Platform verifier, taken before this one may be installed as the default
    private final HostnameVerifier defaultVerifier = HttpsURLConnection.getDefaultHostnameVerifier();

    AcceptAllHostnameVerifier(CallHomeAsyncRequest request) {
        super();
        this.request = request;
    }

    /**
     * Whatever the captured default verifier returns is the result, so host checks match the
     * platform's normal behaviour.
     */
    @Override
    public boolean verify(String hostname, SSLSession session) {
        return defaultVerifier.verify(hostname, session);
    }
}

/*
 * Supplies the HTTPS socket factory with trust flags fixed at 15 and an optional proxy; the
 * no-argument form connects directly.
 */
package com.norsarix.comm.http;

import com.norsarix.comm.proxy.Proxy;

/**
 * Protocol socket factory for HTTPS connections, optionally tunneled
 * through a proxy.
 */
public class NoOpSSLProtocolSocketFactory extends ConfigurableSSLProtocolSocketFactory {

    public NoOpSSLProtocolSocketFactory() {
        this(null);
    }

    /**
     * @param proxy proxy to tunnel through, or null
     */
    public NoOpSSLProtocolSocketFactory(Proxy proxy) {
        super(
            proxy,
            (short) 15);
    }

}

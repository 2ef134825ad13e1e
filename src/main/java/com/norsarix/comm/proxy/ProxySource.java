package com.norsarix.comm.proxy;

import java.net.InetSocketAddress;
import java.net.URI;

/**
 * Super class for all proxy sources.<p>
 * See {@link ProxyFactory} for details of the detection sequence for proxies.
 */
abstract class ProxySource {
    /**
     * Private constructor, only called by the token constructor
     */
    private ProxySource() { }

    /**
     * Constructs a proxy source
     * @param token proxy token
     */
    ProxySource(ProxyToken token) {
        // Chains to the private constructor; the token argument itself is not used.
        this();
    }

    /**
     * Returns the proxy for a given URI or <code>null</code> if not available
     * @param uri URI for which a proxy is required
     * @return the proxy object
     */
    public abstract Proxy getProxy(URI uri);

    /**
     * Returns the required Proxy object
     * @param proxy proxy object extended from java.net.Proxy
     * @return the proxy object
     */
    protected Proxy toProxy(java.net.Proxy proxy) {
        Proxy result = null;
        // The cast assumes the address is an InetSocketAddress; a DIRECT proxy has a null address
        // and yields null.
        InetSocketAddress address = (InetSocketAddress) proxy.address();
        ProxyBase proxyImpl = null;

        if (address != null) {
            // Only HTTP and SOCKS types are mapped; any other type returns null.
            if (proxy.type() == java.net.Proxy.Type.HTTP) {
                proxyImpl = new ProxyWeb();
            } else if (proxy.type() == java.net.Proxy.Type.SOCKS) {
                proxyImpl = new ProxySOCKS5();
            }
            if (proxyImpl != null) {
                // getHostName may perform a reverse lookup when the address was created from a
                // bare IP.
                proxyImpl.setHost(address.getHostName());
                proxyImpl.setPort(address.getPort());
                result = proxyImpl;
            }
        }
        return result;
    }
}

package com.norsarix.comm.proxy;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.ProxySelector;
import java.net.URI;

/**
 * Uses the internal Sun Proxy Selector to derive proxy settings.<p>
 * The Selector is used to determine the proxy based upon arbitrary rules.
 * @see ProxySource
 * @see ProxySelector
 * @see ProxyFactory
 */
class ProxySunSelector extends ProxySource {
    private ProxySelector proxySelector;
    private java.lang.reflect.Method getSystemProxyMethod;

    /**
     * Construct Sun Selector proxy source.
     * The proxySelector field is initialised with the system default, its
     * internal <code>init</code> method is invoked and its internal
     * <code>getSystemProxy</code> method is made accessible.
     * @throws IllegalAccessException
     * @throws NoSuchMethodException
     * @throws InvocationTargetException
     */
    public ProxySunSelector()
                           throws IllegalAccessException, NoSuchMethodException,
                                  InvocationTargetException {
        // Passes a null token since the token value is ignored by the superclass.
        super((ProxyToken) null);

        // Ensure that DefaultProxySelector has been initialised
        proxySelector = ProxySelector.getDefault();
        // The default selector's private init method is called up front so that getSystemProxy has
        // its state prepared; a selector class without it throws NoSuchMethodException.
        Method initMethod = proxySelector.getClass().getDeclaredMethod("init");
        initMethod.setAccessible(true);
        initMethod.invoke(proxySelector);
        // getSystemProxy takes the protocol and host as strings.
        getSystemProxyMethod =
          proxySelector.getClass().
          getDeclaredMethod("getSystemProxy",
                            new Class[] {
                            String.class,
                            String.class });
        getSystemProxyMethod.setAccessible(true);
    }

    /**
     * Returns the proxy detected. If no proxy is found
     * <code>null</code> is returned.
     * @param uri URI for which a proxy is being detected
     * @return the proxy derived for the given URI
     * @see java.net.URI
     */
    @Override
    public Proxy getProxy(URI uri) {
        // Both fields are always set by the constructor, so this check only guards against later
        // changes.
        if (getSystemProxyMethod != null && proxySelector != null) {
            try {
                // uri.getHost() may be null for URIs without an authority, and that null is passed
                // through unchanged.
                return toProxy((java.net.Proxy)
                               getSystemProxyMethod.invoke(proxySelector,
                                                           new Object[] {
                                                           uri.getScheme(),
                                                           uri.getHost() }));
            } catch (InvocationTargetException e) {
                ProxyFactory.getLog().warn("Unable to invoke method", e);
            } catch (IllegalAccessException e) {
                ProxyFactory.getLog().warn("Unable to access method", e);

            }
        }
        return null;
    }
}

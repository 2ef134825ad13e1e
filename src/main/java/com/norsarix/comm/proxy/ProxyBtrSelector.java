package com.norsarix.comm.proxy;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.ProxySelector;
import java.net.URI;
import java.util.Iterator;

/**
 * Proxy Selector using ProxySearch framework
 * @see ProxySource
 * @see ProxySelector
 * @see ProxyFactory
 */
class ProxyBtrSelector extends ProxySource {
    private ProxySelector proxySelector;

    /**
     * Construct BTR Proxy selector. Loads the ProxySearch class via the
     * thread's context class loader, invokes the
     * <code>getDefaultProxySearch</code> method on this class and takes the
     * proxy selector of the returned search, all via reflection.
     * @throws ClassNotFoundException
     * @throws IllegalAccessException
     * @throws NoSuchMethodException
     * @throws InvocationTargetException
     */
    public ProxyBtrSelector()
                           throws ClassNotFoundException, IllegalAccessException,
                                  NoSuchMethodException,
                                  InvocationTargetException {
        super((ProxyToken) null);

        // Loaded through the context class loader so the library may be absent at compile time; a
        // missing class raises ClassNotFoundException from the constructor.
        Class proxySearchClass =
          Thread.currentThread().getContextClassLoader().
          loadClass("com.btr.proxy.search.ProxySearch");
        Method defaultProxyMethod =
          proxySearchClass.getDeclaredMethod("getDefaultProxySearch");
        // The receiver is ignored for this static method.
        Object proxySearch = defaultProxyMethod.invoke(proxySearchClass);

        // getProxySelector method on the ProxySearch instance
        Method getSelectorMethod =
          proxySearch.getClass().getDeclaredMethod("getProxySelector");

        // The selector may be null if the search finds no source, which getProxy handles.
        proxySelector = (ProxySelector) getSelectorMethod.invoke(proxySearch);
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
        Proxy result = null;

        if (proxySelector != null) {
            // select may return several proxies; the first one toProxy can convert wins.
            Iterator<java.net.Proxy> proxies = proxySelector.select(uri).iterator();

            // DIRECT and unsupported types convert to null, so iteration continues past them.
            while (result == null && proxies.hasNext()) {
                result = toProxy(proxies.next());
            }
        }
        return result;
    }
}

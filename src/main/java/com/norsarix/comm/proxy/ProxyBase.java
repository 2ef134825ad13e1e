/*
 * Shared base for proxies. It stores host and port and fills them from a parameter map in
 * configure. sneakyThrow lets connect rethrow IOException although Proxy.connect declares none.
 */
package com.norsarix.comm.proxy;

import com.norsarix.config.ConfigException;

import java.util.Map;

/**
 * A proxy at a host and port, configured from the parameters "host" and "port".
 */
public abstract class ProxyBase implements Proxy {

    private String host;
    private int port;

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    protected void configure(Map params) throws ConfigException {
        Object h = params.get("host");
        Object p = params.get("port");
        if (h == null || p == null) throw new ConfigException("proxy host and port are required");
        try {
            // The port is parsed before the host is set, so a bad port like "80a" leaves both
            // fields unchanged.
            setPort(Integer.parseInt(p.toString().trim()));
        } catch (NumberFormatException e) {
            throw new ConfigException("invalid proxy port: " + p);
        }
        setHost(h.toString().trim());
    }

    /** Throws the exception unchanged, so an IOException reaches the connection's own handling. */
    @SuppressWarnings("unchecked")
    static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased and unchecked, so the original exception object is thrown with
        // no ClassCastException.
        throw (T) thrown;
    }

    public String toString() {
        // Before configure this gives ProxyWeb[null:0], for example.
        return getClass().getSimpleName() + "[" + host + ":" + port + "]";
    }
}

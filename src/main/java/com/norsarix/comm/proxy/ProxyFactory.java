/*
 * Builds a Proxy from a text setting, or by asking system proxy sources in turn. The source list
 * is created once, on the first getSystemProxy call under the class lock. A source whose
 * constructor throws stays out for the life of the class. newInstance picks the class from the
 * scheme, splits host and port, and ProxyBase.configure checks them.
 */
package com.norsarix.comm.proxy;

import com.norsarix.config.ConfigException;

import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.apache.log4j.Logger;

/**
 * Makes proxies from a setting, or finds the system's proxy.
 * A setting is "[http://|socks5://]host:port" or "windows"; none means a direct connection.
 * The system proxy is looked for with the ProxySearch library, then the JDK's selector.
 */
public class ProxyFactory {

    private static final Logger log = Logger.getLogger(ProxyFactory.class);

    private static List sources;

    public static Logger getLog() {
        return log;
    }

    /** The system proxy for uri, or null for a direct connection. */
    public static synchronized Proxy getSystemProxy(URI uri) throws ConfigException {
        if (sources == null) {
            sources = new ArrayList();
            try {
                // Catching Throwable also covers linkage errors such as NoClassDefFoundError from
                // a source's constructor.
                sources.add(new ProxyBtrSelector());
            } catch (Throwable e) {
                log.debug("ProxySearch not available: " + e);
            }
            try {
                sources.add(new ProxySunSelector());
            } catch (Throwable e) {
                log.debug("system proxy selector not available: " + e);
            }
        }
        // Sources are asked in insertion order and the first non-null proxy wins; with no sources
        // the answer is always null.
        for (int i = 0; i < sources.size(); i++) {
            Proxy p = ((ProxySource) sources.get(i)).getProxy(uri);
            if (p != null) return p;
        }
        return null;
    }

    /** The proxy the setting names; cfg is passed to a proxy that reads its own settings. */
    public static Proxy newInstance(String setting, Properties cfg) throws ConfigException {
        if (setting == null || setting.trim().length() == 0) return null;
        String s = setting.trim();
        if (s.equalsIgnoreCase("windows")) {
            ProxyBase p = new ProxyWindows();
            p.configure(cfg);
            return p;
        }
        ProxyBase p = new ProxyWeb();
        int scheme = s.indexOf("://");
        if (scheme >= 0) {
            String name = s.substring(0, scheme).toLowerCase();
            // Any scheme starting with socks gives ProxySOCKS5; http and https keep ProxyWeb.
            if (name.startsWith("socks")) p = new ProxySOCKS5();
            else if (!name.equals("http") && !name.equals("https")) throw new ConfigException("unknown proxy type: " + s);
            s = s.substring(scheme + 3);
        }
        if (s.endsWith("/")) s = s.substring(0, s.length() - 1);
        int colon = s.lastIndexOf(':');
        if (colon <= 0) throw new ConfigException("proxy setting needs host:port: " + setting);
        Map params = new HashMap();
        params.put("host", s.substring(0, colon));
        params.put("port", s.substring(colon + 1));
        p.configure(params);
        return p;
    }

    public static Proxy getInstance(String setting) throws ConfigException {
        // A windows setting made here receives an empty Properties as its parameters.
        return newInstance(setting, new Properties());
    }
}

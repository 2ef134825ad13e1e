package com.norsarix.comm.proxy;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;
import java.util.prefs.Preferences;

import com.norsarix.config.ConfigException;
import org.apache.log4j.Logger;

/**
 * Proxy reader for the Windows' Registry web proxy settings
 * <p>
 * The proxy server is read from the value <code>ProxyServer</code> under the key
 * <p>
 * <code>HKEY_CURRENT_USER\Software\Microsoft\Windows\CurrentVersion\Internet Settings</code>
 */
public class ProxyWindows extends ProxyWeb {
    private static final Logger log = Logger.getLogger(ProxyWindows.class);

    /**
     * Access mask passed to the reflective openKey call for both of its int parameters.
     */
    private static final Integer KEY_READ = new Integer(131097);
    private static final Preferences userRoot = Preferences.userRoot();
    private static final Class userRootClass = userRoot.getClass();


    /**
     * Each registry method is looked up once; a null here makes getRegistryValue return null
     * instead of reading.
     */
    private static final Method openKey = getUserRootMethod("openKey",
                                                            new Class[] {
                                                            byte[].class,
                                                            int.class,
                                                            int.class });

    private static final Method closeKey = getUserRootMethod("closeKey",
                                                            new Class[] {
                                                            int.class });
    private static final Method winRegQueryValue =
      getUserRootMethod("WindowsRegQueryValueEx",
                        new Class[] { int.class, byte[].class });

    /**
     * Returns the value from the registry key
     * @param entryPath the key path starting with the sub-key within
     * <code>HKEY_CURRENT_USER</code>
     * @param entryName name of key with the value
     * @return the String value of the entry if found or
     * <code>null</code> otherwise
     */
    private static String getRegistryValue(String entryPath, String entryName) {
        String result = null;

        // All three reflective methods must have been found, otherwise no read is attempted and
        // null is returned.
        if (openKey != null &&
             winRegQueryValue != null &&
             closeKey != null) {
            try {
                // The returned handle is passed unchanged to the query and close calls below.
                Integer hkey = (Integer) openKey.invoke(
                                userRoot,
                                new Object[] {
                                      toByteArray(entryPath),
                                      KEY_READ,
                                      KEY_READ });

                byte[] val = (byte[]) winRegQueryValue.invoke(
                                      userRoot, new Object[] {
                                        hkey,
                                        toByteArray(entryName) });

                // The value bytes are decoded with the platform charset and trimmed of surrounding
                // whitespace.
                if (val != null) {
                    result = (new String(val)).trim();
                }
                // The key is closed only when open and query both succeed; an exception skips this
                // call.
                closeKey.invoke(
                        Preferences.userRoot(),
                        new Object[] { hkey });
            } catch (IllegalAccessException e) {
                log.warn(e);
            } catch (InvocationTargetException e) {
                log.warn(e);
            }
        }
        return result;
    }

    /**
     * Returns null when the preferences class has no such declared method, so callers must check
     * before invoking.
     */
    private static Method getUserRootMethod(String name, Class[] params) {
        Method result = null;

        try {
            result = userRootClass.getDeclaredMethod(name, params);
            result.setAccessible(true);
        } catch (NoSuchMethodException e) {
            log.warn(e);
        }
        return result;
    }

    /**
     * Null-terminated byte buffer converted from the provided String
     * @param str string that will be converted
     * @return null-terminated byte buffer
     */
    private static byte[] toByteArray(String str) {
        // One extra byte is allocated for the terminating zero.
        byte[] result = new byte[str.length() + 1];
        for (int i = 0; i < str.length(); i++) {
            // Each char is cut to its low 8 bits, so only single-byte characters survive intact.
            result[i] = (byte) str.charAt(i);
        }
        result[str.length()] = 0;
        return result;
    }

    /**
     * Configure the proxy source from the registry's proxy server setting
     * @param params the map of property name/value parameters; not used here
     * @throws ConfigException if no valid proxy server setting is found
     */
    @Override
    protected void configure(Map params) throws ConfigException {
        final String proxySettingsKey =
          "Software\\Microsoft\\Windows\\CurrentVersion\\Internet Settings";

        // A null result covers both a missing value and a failed registry read.
        String proxyServer = getRegistryValue(proxySettingsKey, "ProxyServer");

        if (proxyServer == null) {
            throw new ConfigException(
                   "Proxy settings not set in Window's Internet Settings");
        }
        // Only the first colon splits host from port, e.g. "proxy:8080" gives host "proxy" and
        // port 8080.
        int index = proxyServer.indexOf(':');

        if (index < 0) {
            throw new ConfigException(
                    "Invalid proxy server settings in Window's Internet Settings: " +
                    proxyServer);
        }
        String proxyHost = proxyServer.substring(0, index);
        // Everything after the first colon is parsed as the port, so extra text makes the
        // setting invalid.
        String proxyPort = proxyServer.substring(index + 1);
        int port;
        try {
            port = Integer.parseInt(proxyPort);
        } catch (NumberFormatException e) {
            throw new ConfigException(
                    "Invalid proxy server settings in Window's Internet Settings: " +
                    proxyServer);
        }

        setHost(proxyHost);
        setPort(port);
    }
}

/*
 * Contract for a single HTTP request, which is set up with a URL, proxy and method and then
 * configured. Headers, parameters and cookies are added before it executes and returns the
 * response body. Afterwards the parameters and session ID can be read, and release clears the
 * request state.
 */
package com.norsarix.comm.http;

import com.norsarix.config.ConfigException;
import com.norsarix.comm.proxy.Proxy;

import java.io.InputStream;
import java.net.URL;
import java.util.Date;
import java.util.Map;

public interface HttpConnection {
    public void setup(URL url, Proxy proxy, boolean usePost, Map parameters);

    public void setup(URL url, Proxy proxy, boolean usePost);

    public void configure(Map parameters, String connectionID) throws ConfigException;

    public void addParameter(String parameterName, String parameterValue);

    public void setRequestHeader(String headerName, String headerValue);

    public void addCookie(String cookieDomain, String cookiePath, Date expire
            , String cookieName, String cookieValue);

    public InputStream execute();

    public Map getParameters();

    /**
     * HttpConnectionApache reads the session ID from the response's Set-Cookie header, so it makes
     * sense only after execute.
     */
    public String getSessionID();

    public void setSessionID(String sessionID);

    public void release();

}

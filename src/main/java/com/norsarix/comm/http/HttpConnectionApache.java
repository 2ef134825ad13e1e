/*
 * Performs HTTP requests with Commons HttpClient while keeping all request state per thread, so
 * one instance can serve several threads each with its own request. configure builds a fresh
 * SimpleHttpConnectionManager from string parameters and stores the certificate trust flags. setup
 * records the URL and creates a GET or POST method. Parameters, headers and cookies then
 * accumulate, and process builds a client and host configuration, runs the method and returns the
 * body stream. configure and setup must run on the same thread before process, and release must
 * also run on that thread to clear the state and shut the manager down.
 */
package com.norsarix.comm.http;

import com.norsarix.config.ConfigException;
import com.norsarix.util.ParameterMap;

import java.io.IOException;
import java.io.InputStream;
import java.net.SocketException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import javax.net.ssl.SSLException;

import org.apache.commons.httpclient.Cookie;
import org.apache.commons.httpclient.Header;
import org.apache.commons.httpclient.HeaderElement;
import org.apache.commons.httpclient.HostConfiguration;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpConnectionManager;
import org.apache.commons.httpclient.HttpMethodBase;
import org.apache.commons.httpclient.HttpState;
import org.apache.commons.httpclient.NameValuePair;
import org.apache.commons.httpclient.SimpleHttpConnectionManager;
import org.apache.commons.httpclient.cookie.CookiePolicy;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.params.HttpConnectionManagerParams;
import org.apache.commons.httpclient.params.HttpMethodParams;
import org.apache.commons.httpclient.protocol.Protocol;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;

public class HttpConnectionApache extends HttpConnectionBase {

    /**
     * Every field is a ThreadLocal, so values set by one thread are invisible to others. A thread
     * that never calls release keeps its method and manager alive.
     */
    private ThreadLocal /*URL */ url = new ThreadLocal();
    private ThreadLocal /*HttpMethodBase */ httpMethod = new ThreadLocal();
    private ThreadLocal /* Collection of org.apache.commons.httpclient.Cookie*/ cookies = new ThreadLocal();
    private ThreadLocal /*Collection of NameValuePair*/ httpParams = new ThreadLocal();
    private ThreadLocal /*HttpConnectionManager*/ connectionManager = new ThreadLocal();

    private ThreadLocal /*Short*/ certificateTrustFlags = new ThreadLocal();

    /**
     * Builds a per-request host configuration whose Protocol carries the socket factory, so
     * proxying and certificate checks apply only to this request. Nothing is registered globally.
     */
    private HostConfiguration createHostConfiguration() {
        URL urlInstance = (URL) url.get();
        String protocol = urlInstance.getProtocol();
        String host = urlInstance.getHost();
        int port = getPort(urlInstance);

        // Null if configure has not run on this thread. In that case the shortValue call below
        // throws NullPointerException, but only for https, since plain http never reads the flags.
        Short objCertTrustFlags = (Short)certificateTrustFlags.get();
        
        NoOpProtocolSocketFactory socketFactory = protocol.equalsIgnoreCase("https") ?
                new ConfigurableSSLProtocolSocketFactory(getProxy(), objCertTrustFlags.shortValue()) :
                new NoOpProtocolSocketFactory(getProxy());

        HostConfiguration hostConfiguration = new HostConfiguration();

        // Protocol carries the proxy-aware socket factory.
        hostConfiguration.setHost(host, port
                , new Protocol(protocol, socketFactory, port));
        return hostConfiguration;
    }

    @Override
    public void addCookie(String cookieDomain, String cookiePath, Date expire,
                          String cookieName, String cookieValue) {
        // The cookie list is created lazily. Cookies added here reach the client only in
        // createHttpClient, so they must be added before process.
        Collection cks = (Collection) cookies.get();
        if (cks == null) {
            cks = new Vector();
            cookies.set(cks);
        }
        // Every cookie is created with its secure flag false.
        cks.add(new Cookie(cookieDomain, cookieName, cookieValue, cookiePath, expire, false));
    }

    @Override
    public void addParameter(String parameterName, String parameterValue) {
        // Before setup on this thread the method is null, so the parameter goes into the query
        // list. A POST parameter added before setup therefore ends up in the query string, not the
        // body.
        HttpMethodBase method = (HttpMethodBase) httpMethod.get();
        if (method instanceof PostMethod) {
            ((PostMethod) method).addParameter(parameterName, parameterValue);
        } else {
            Collection params = (Collection) httpParams.get();
            if (params == null) {
                params = new Vector();
                httpParams.set(params);
            }
            params.add(new NameValuePair(parameterName, parameterValue));
        }
    }

    @Override
    protected void configure(Map parameters) throws ConfigException {
        try {
            // A new manager is made on every configure call, replacing any manager this thread
            // had, and release shuts it down.
            HttpConnectionManager connectionManagerParams = new SimpleHttpConnectionManager();
            connectionManager.set(connectionManagerParams);
            HttpConnectionManagerParams managerParams = connectionManagerParams.getParams();
            String parmHostConn = (String) parameters.get("max_host_connections");

            // Optional values are applied only when non-blank. Integer.parseInt does not trim, so
            // " 4 " throws NumberFormatException, which is reported below as ConfigException.
            if (parmHostConn != null && parmHostConn.trim().length() > 0) {
                managerParams.setDefaultMaxConnectionsPerHost(
                        Integer.parseInt(parmHostConn));
            }
            String parmMaxTotal = (String) parameters.get("max_total_connections");

            if (parmMaxTotal != null && parmMaxTotal.trim().length() > 0) {
                managerParams.setMaxTotalConnections(
                        Integer.parseInt(parmMaxTotal));
            }
            // Socket read timeout in milliseconds, defaulting to 30000 when the key is absent.
            // getIntParam decides how that is detected.
            managerParams.setSoTimeout(getIntParam(parameters, "so_timeout", 30000));
            String parmTcpNoDelay = (String) parameters.get("tcp_nodelay");

            if (parmTcpNoDelay != null && parmTcpNoDelay.trim().length() > 0) {
                // new Boolean is true only for "true" in any case, so "yes" or "1" turns Nagle's
                // algorithm back on instead of failing.
                managerParams.setTcpNoDelay(new Boolean(parmTcpNoDelay).booleanValue());
            }
            String parmSendSize = (String) parameters.get("so_sndbuf");
            if (parmSendSize != null && parmSendSize.trim().length() > 0) {
                managerParams.setSendBufferSize(Integer.parseInt(parmSendSize));
            }
            String parmRecSize = (String) parameters.get("so_rcvbuf");
            if (parmRecSize != null && parmRecSize.trim().length() > 0) {
                managerParams.setReceiveBufferSize(Integer.parseInt(parmRecSize));
            }
            String parmLinger = (String) parameters.get("so_linger");
            if (parmLinger != null && parmLinger.trim().length() > 0) {
                managerParams.setLinger(Integer.parseInt(parmLinger));
            }
            managerParams.setConnectionTimeout(getIntParam(parameters, "connection_timeout", 20000));
            String parmStale = (String) parameters.get("stale_connection_check");
            if (parmStale != null && parmStale.trim().length() > 0) {
                managerParams.setStaleCheckingEnabled(new Boolean(parmStale).booleanValue());
            }

            // The default 15 includes bit 2, which makes the SSL factory skip its CN fallback.
            Short objCertTrustFlags = new Short(getShortParam(parameters, "certificate_trust_flags"
                    , (short) 15));
            certificateTrustFlags.set(objCertTrustFlags);
        } catch (NumberFormatException iex) {
            throw new ConfigException("Parameter is not a integer: " + iex.getMessage());
        }
    }

    /**
     * Relies on configure having stored a manager on this thread. Without one, the debug block or
     * the client constructor fails on null.
     */
    protected HttpClient createHttpClient() {
        HttpConnectionManager connectionManagerParams = (HttpConnectionManager) connectionManager.get();
        if (log.isDebugEnabled()) {
            HttpConnectionManagerParams managerParams = connectionManagerParams.getParams();
            StringBuffer dbgLog = new StringBuffer("\nHttpConnectionApache connection parameters:");
            dbgLog.append("\n\tmax_host_connections: ")
                    .append(managerParams.getDefaultMaxConnectionsPerHost());
            dbgLog.append("\n\tmax_total_connections: ")
                    .append(managerParams.getMaxTotalConnections());
            dbgLog.append("\n\tso_timeout: ")
                    .append(managerParams.getSoTimeout());
            dbgLog.append("\n\ttcp_nodelay: ")
                    .append(managerParams.getTcpNoDelay());
            dbgLog.append("\n\tso_sndbuf: ")
                    .append(managerParams.getSendBufferSize());
            dbgLog.append("\n\tso_rcvbuf: ")
                    .append(managerParams.getReceiveBufferSize());
            dbgLog.append("\n\tso_linger: ")
                    .append(managerParams.getLinger());
            dbgLog.append("\n\tconnection_timeout: ")
                    .append(managerParams.getConnectionTimeout());
            dbgLog.append("\n\tstale_connection_check: ")
                    .append(managerParams.isStaleCheckingEnabled());
            dbgLog.append("\n\tcertificate_trust_flags: ")
                    .append(this.certificateTrustFlags.get());
            log.debug(dbgLog.toString());
        }

        HttpClient httpClient = new HttpClient(connectionManagerParams);

        Collection ck = (Collection) cookies.get();
        if (ck != null) {
            ((HttpMethodParams) httpClient.getParams()).setCookiePolicy(CookiePolicy.BROWSER_COMPATIBILITY);
            HttpState state = httpClient.getState();
            for (Iterator iter = ck.iterator(); iter.hasNext();) {
                state.addCookie((Cookie) iter.next());
            }
        }
        return httpClient;
    }

    @Override
    public Map getParameters() {
        // Returns POST body parameters for a POST, and otherwise the collected query parameters.
        // With none, it returns an empty map rather than null.
        HttpMethodBase method = (HttpMethodBase) httpMethod.get();
        NameValuePair[] vals = null;
        if (method instanceof PostMethod) {
            vals = ((PostMethod) method).getParameters();
        } else {
            Collection coll = (Collection) httpParams.get();
            if (coll != null) {
                vals = (NameValuePair[]) coll.toArray(new NameValuePair[coll.size()]);
            } else {
                vals = new NameValuePair[0];
            }
        }
        Map result = new ParameterMap();
        for (int i = 0; i < vals.length; i++) {
            result.put(vals[i].getName(), vals[i].getValue());
        }
        return result;
    }

    @Override
    public String getSessionID() {
        // Must follow process: with no method set this throws NullPointerException, and before
        // execution there is no response header. The first element whose name matches
        // J2EE_COOKIE_SESSION_ID in any case gives the value.
        Header loHeader = ((HttpMethodBase) httpMethod.get()).getResponseHeader("Set-Cookie");
        if (loHeader != null) {
            HeaderElement[] elems = loHeader.getElements();
            for (int i = 0; i < elems.length; i++) {
                if (elems[i].getName().equalsIgnoreCase(J2EE_COOKIE_SESSION_ID)) {
                    return elems[i].getValue();
                }
            }
        }
        return null;
    }

    @Override
    public InputStream process() throws HttpConnectionException {
        // Turns the wire-content logger off globally on every call, which affects every thread and
        // every connection in the JVM.
        Logger.getLogger("httpclient.wire.content").setLevel(Level.OFF);
        HttpMethodBase method = (HttpMethodBase) httpMethod.get();
        Collection coll = (Collection) httpParams.get();
        // Collected parameters replace any query that came with the URL. For example, setup with
        // "/p?a=1" followed by addParameter("b","2") sends "/p?b=2".
        if (coll != null) {
            method.setQueryString((NameValuePair[]) coll.toArray(
                    new NameValuePair[coll.size()]));
        }

        try {
            HttpClient client = createHttpClient();
            client.executeMethod(createHostConfiguration(), method);
        } catch (UnknownHostException uhEx) {
            throw new HttpConnectionException(1, uhEx);
        } catch (SocketException uhEx) {
            throw new HttpConnectionException(2, uhEx);
        } catch (SSLException sslex) {
            throw new HttpConnectionException(3, sslex);
        } catch (IOException e) {
            throw new HttpConnectionException(4, e);
        }

        InputStream result = null;
        try {
            // The stream reads from the live connection, so it must be consumed before release,
            // which calls releaseConnection.
            result = method.getResponseBodyAsStream();
        } catch (IOException e) {
            throw new HttpConnectionException(5, e);
        }
        return result;
    }

    @Override
    public void release() {
        // Releases the connection before shutting the manager down, then clears every per-thread
        // value so that the next setup and configure on this thread start fresh.
        HttpMethodBase method = (HttpMethodBase) httpMethod.get();
        if (method != null) {
            method.releaseConnection();
            httpMethod.set(null);
        }

        url.set(null);
        httpParams.set(null);
        cookies.set(null);
        HttpConnectionManager manager = (HttpConnectionManager) connectionManager.get();
        if (manager instanceof SimpleHttpConnectionManager) {
            ((SimpleHttpConnectionManager) manager).shutdown();
        }
        connectionManager.set(null);

        certificateTrustFlags.set(null);
        super.release();
    }

    @Override
    public void setRequestHeader(String headerName, String headerValue) {
        HttpMethodBase method = (HttpMethodBase) httpMethod.get();
        // Needs setup to have run on this thread, or the method is null and this throws
        // NullPointerException.
        method.setRequestHeader(headerName, headerValue);
    }

    @Override
    protected void setup(URL urlValue) {
        url.set(urlValue);
        HttpMethodBase method = usePost() ? (HttpMethodBase) new PostMethod(urlValue.getFile()) :
                (HttpMethodBase) new GetMethod(urlValue.getFile());
        httpMethod.set(method);
    }
}

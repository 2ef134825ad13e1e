/*
 * Supplies the shared behaviour of HTTP connections. One instance keeps a configuration map given
 * once through configure. Each thread then calls setup, which stores its own URL, proxy, GET/POST
 * choice and merged parameter map in ThreadLocal slots. execute then runs the subclass's process,
 * with retries. Before the subclass's configure hook sees any map, doConfigure rewrites
 * accept_untrusted_certificates into certificate_trust_flags. Subclasses read the per-thread state
 * through getProxy, usePost, getSocketHost, getSocketPort and tunnelSetup, and the order on a
 * thread is setup, then execute or setSessionID, then release.
 */
package com.norsarix.comm.http;

import com.norsarix.config.ConfigException;
import com.norsarix.comm.proxy.Proxy;
import com.norsarix.comm.proxy.ProxyFactory;
import com.norsarix.util.StringConversion;

import java.io.InputStream;
import java.net.Socket;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Partial implementation of the <code>HttpConnection</code> interface.<br>
 * This class implements the following configuration parameters:
 * <table border="1" cellspacing="0" cellpadding="3">
 *   <tr>
 *     <td nowrap align="center"><b>Parameter</b></td>
 *     <td nowrap align="center"><b>Default</b></td>
 *     <td nowrap align="center"><b>Description</b></td>
 *   </tr>
 * <% //-----------------------------------------------------------------------------------------------%>
 *   <tr><td nowrap>certificate_trust_flags</td><td nowrap>DEFAULT_CERTIFICATE_TRUST_FLAGS</td>
 *     <td nowrap>ORed values to define which untrust SSL/TLC certificates to accept.
 *     </td>
 *   </tr>
 *   <tr><td nowrap>accept_untrusted_certificates</td><td nowrap>no default value</td>
 *     <td nowrap>This parameter may NOT be defined in the same file as <code>certificate_trust_flags</code>.<br>
 *                Defining this as <code>true</code> means the same as <code>certificate_trust_flags</code> equals
 *                to DEFAULT_CERTIFICATE_TRUST_FLAGS.<br>
 *                Defining this as <code>false</code> means the same as <code>certificate_trust_flags</code> equals
 *                to zero.
 *     </td>
 *   </tr>
 *   <tr><td nowrap>max_retries</td><td nowrap align='right'>0</td>
 *     <td nowrap>How many times to retry the connection in case of failure.</td>
 *   </tr>
 *   <tr><td nowrap>retry_delay</td><td nowrap align='right'>5000</td>
 *     <td nowrap>Time in milliseconds to wait for a retry.
 *     </td>
 *   </tr>
 * <% //-----------------------------------------------------------------------------------------------%>
 * </table>
 *
 */
public abstract class HttpConnectionBase
	implements HttpConnection
{
	//------------------
	// ATTRIBUTES
	//------------------
	protected final Logger log = Logger.getLogger(getClass());
	
	/**
	 * Per-thread slots filled by setup, so one shared instance can serve several threads with
	 * different targets; a thread that never called setup sees null in each of them.
	 */
	private ThreadLocal proxy       = new ThreadLocal();
	private ThreadLocal usePost     = new ThreadLocal();
	private ThreadLocal httpParams  = new ThreadLocal();
	private ThreadLocal url         = new ThreadLocal();
	/**
	 * Raw map given to configure(Map, String); setup merges request parameters into a copy of it
	 * and doConfigure copies before removing keys, so neither of them changes this map.
	 */
	private Map         config      = null;
	private String	    name        = null;

	//------------------
	// CONSTANTS
	//------------------
	public static final String ACCEPT_UNTRUSTED_CERTIFICATES = "accept_untrusted_certificates";
	public static final String CERTIFICATE_TRUST_FLAGS = "certificate_trust_flags";
	public static final String CONNECTION_TIMEOUT = "connection_timeout";
	public static final int DEFAULT_CONNECTION_TIMEOUT = 20000; // 20 seconds
	public static final int DEFAULT_SOCKET_TIMEOUT = 30000; // 30 seconds
	/**
	 * Used as the trust flags when accept_untrusted_certificates is true.
	 */
	public static final short DEFAULT_CERTIFICATE_TRUST_FLAGS = 15;
	/**
	 * Read once when the class loads; the JVM system property org.apache.catalina.JSESSIONID, when
	 * set, replaces the cookie name JSESSIONID.
	 */
	public static final String J2EE_COOKIE_SESSION_ID = System.getProperty("org.apache.catalina.JSESSIONID",
		"JSESSIONID");
	public static final String MAX_RETRIES = "max_retries";
	public static final String RETRY_DELAY = "retry_delay";
	public static final String SOCKET_TIMEOUT = "so_timeout";
	
	//------------------
	// METHODS
	//------------------
	private void doConfigure(Map param) throws ConfigException
	{
		// Translates the boolean shortcut into flags so subclasses only ever see
		// certificate_trust_flags; a map that sets both keys is rejected with ConfigException.
		String a = (String)param.get(ACCEPT_UNTRUSTED_CERTIFICATES);
		if (a != null) {
			String c = (String)param.get(CERTIFICATE_TRUST_FLAGS);
			if (c != null) {
				throw new ConfigException(
					"Either " + ACCEPT_UNTRUSTED_CERTIFICATES + " or " + CERTIFICATE_TRUST_FLAGS + 
					" can not defined, not both");
			} else {
				// Copies first so the caller's map, often the stored config, keeps its original
				// keys. Example: accept_untrusted_certificates=true becomes
				// certificate_trust_flags set to the decimal text of
				// DEFAULT_CERTIFICATE_TRUST_FLAGS, while any value StringConversion.isTrue rejects
				// becomes "0".
				param = new HashMap(param);
				String flags = String.valueOf(StringConversion.isTrue(a)
					? DEFAULT_CERTIFICATE_TRUST_FLAGS : 0x00);
				param.remove(ACCEPT_UNTRUSTED_CERTIFICATES);
				param.put(CERTIFICATE_TRUST_FLAGS, flags);
			}
		}
		
		// Runs on every configure and again on every setup, so the subclass hook is called
		// repeatedly with fresh maps.
		configure(param);
	}
	
	/**
	 * Concrete implementation of <code>configure</code> for the <code>HttpConnectionBase</code>
	 * super class.<br>
	 * See <code>configure</code> 
	 * @param param Map with the name/value pair with the configuration parameters
	 * @see com.norsarix.comm.http.HttpConnection#configure(Map, String)
	 */
	protected abstract void configure(Map param) throws ConfigException;
	
	/**
	 * Save the configuration to avoid the need to parse the XML file each time the connect 
	 * is setup. 
	 * @param param Parameters for the HTTP connection
	 * @param name Name of the connection
	 */
	@Override
	public final void configure(Map param, String name)
		throws ConfigException
	{
		// Stored before doConfigure runs, so even when the subclass rejects it with
		// ConfigException the map is kept and each later setup runs it through doConfigure again.
		config = param;
		this.name = name;
		doConfigure(config);
    }
	
	/**
	 * Executes the HTTP <code>GET</code> or <code>POST</code> according to the configuration
	 * made in the <code>setup</code> method.<br>
	 * This method will check whenever the parameter <code>max_retries</code> is greater than
	 * zero in order to re-execute the request in case of <code>HttpConnectionException</code>
	 * is thrown by the <code>process()</code> method. When this parameter is greater than zero,
	 * a new attempt will be generated after <code>retry_delay</code> milliseconds or until the
	 * maximum number of retries is reached. If the <code>max_retries</code> is zero, no
	 * retry of the connection will be attempted and the exception thrown on the first
	 * failure.
	 * @return InputStream from the HTTP response
	 * @throws HttpConnectionException if the max_retries is zero or the maximum number of
	 * attempts is reached.
	 * @see com.norsarix.comm.http.HttpConnection#execute()
	 * @see com.norsarix.comm.http.HttpConnectionException#ERR_CONFIG
	 */
	@Override
	public final InputStream execute()
	{
		Map param;
		int n;
		int maxRetries;
		int retryDelay;
		try {
			// Null when this thread has not called setup; getIntParam then yields the defaults,
			// which means no retries and a 5000 ms delay.
			param = (Map)httpParams.get();
			maxRetries = getIntParam(param, MAX_RETRIES, 0);
			retryDelay = getIntParam(param, RETRY_DELAY, 5000);
			n = 0;
		} catch (ConfigException e) {
			// execute declares no checked exceptions while HttpConnectionException is an
			// IOException, so sneakyThrow lets it escape unwrapped and callers can still catch it
			// by type.
			throw sneakyThrow(new HttpConnectionException(HttpConnectionException.ERR_CONFIG, e));
		}
		while(true) {
			try {
				return process();
			} catch (HttpConnectionException e) {
				// Example with max_retries=2: failures at n=0 and n=1 log "Retry 1 of 2" and
				// "Retry 2 of 2" and sleep, and the third failure finds n=2 and is rethrown, so
				// process runs at most max_retries+1 times.
				if (n < maxRetries) {
					try {
						String message = e.getErrorDescription() + ": Retry " + (n + 1) +
							" of " + maxRetries + " in " + retryDelay + " milliseconds";
						log.error(message, e);
						Thread.sleep(retryDelay);
					} catch (InterruptedException e2) {
						// An interrupted sleep ends the retries and rethrows the last connection
						// failure, not the InterruptedException.
						throw sneakyThrow(e);
					}
				}
				if (n >= maxRetries) throw sneakyThrow(e);
				++n;
			}
		}
	}
	
	/**
	 * Verify the <code>map</code> for a parameter with the name specified in <code>name</code>.<br>
	 * If found, convert it into an <code>int</code> and return. If not found, it will return
	 * the default value.
	 * @param map Map where to find the parameter
	 * @param name Name of the parameter
	 * @param defaultValue Default value for the parameter
	 * @return Value of the parameter or the default
	 * @throws ConfigException if the <code>map</code> contains an invalid value.
	 */
	protected int getIntParam(Map map, String name, int defaultValue)
		throws ConfigException
	{
		// A null map returns the default without any check. Example: "3" gives 3, "-1" gives
		// ConfigException for being negative, and "abc" gives ConfigException "Unable to parse
		// ...: abc". The negative check also covers a default that was passed in.
		if (map != null) {
			String sv = null;
			try {
				sv = (String)map.get(name);
				if (sv != null) defaultValue = Integer.parseInt(sv);
				if (defaultValue < 0) throw new ConfigException(
					"Parameter " + name + " can not be negative: " + defaultValue);
			} catch (NumberFormatException e) {
				throw new ConfigException(
					"Unable to parse " + name + ": " + sv);		
			}
		} 
		return defaultValue;
	}
	
	public String getName() { return name; }
	
	/**
	 * Gets the port to use. If the port is set on the URL, it is returned.
	 * If the port is not set, check the URL protocol in order to define
	 * the default port number (for HTTP:80 and for HTTPS:443). If
	 * undefined, return -1, which means that the default port will be
	 * used.
	 * @param url URL from where the port should be extracted
	 * @return Port number
	 */
	protected int getPort(URL url)
	{
		int port = url.getPort();
		if (url.getProtocol().equalsIgnoreCase("https")) {
			if (port < 0) port = 443;
		} else if (url.getProtocol().equalsIgnoreCase("http")) {
			if (port < 0) port = 80;
		}
		return port;
	}
	
	/**
	 * Retrieves the associated proxy installed into this object.
	 * @return Proxy
	 */
	protected Proxy getProxy()
	{
		return (Proxy)this.proxy.get();
	}
	
	/**
	 * Verify the <code>map</code> for a parameter with the name specified in <code>name</code>.<br>
	 * If found, convert it into a <code>short</code> and return. If not found, it will return
	 * the default value.
	 * @param map Map where to find the parameter
	 * @param name Name of the parameter
	 * @param defaultValue Default value for the parameter
	 * @return Value of the parameter or the default
	 * @throws ConfigException if the <code>map</code> contains an invalid value.
	 */
	protected short getShortParam(Map map, String name, short defaultValue)
		throws ConfigException
	{
		// Same rules as getIntParam, but Short.parseShort also rejects text outside the short
		// range, such as "40000", as a parse error.
		if (map != null) {
			String sv = null;
			try {
				sv = (String)map.get(name);
				if (sv != null) defaultValue = Short.parseShort(sv);
				if (defaultValue < 0) throw new ConfigException(
					"Parameter " + name + " can not be negative: " + defaultValue);
			} catch (NumberFormatException e) {
				throw new ConfigException(
					"Unable to parse " + name + ": " + sv);		
			}
		} 
		return defaultValue;
	}
	
	/**
	 * Retrieves the host name or IP address to be used to set up the TCP socket.<br> 
	 * Checks the proxy configuration for the <code>host</code> first. If not set, checks
	 * the <code>host</code> of the <code>url</code> instead.
	 * @param url URL where to check for a host name if a proxy is not configured.
	 * @return String with the hostname or IP address where the TCP connection will be made.
	 * @see #getSocketPort
	 */
	protected String getSocketHost(URL url)
	{
		// With a proxy the TCP socket goes to the proxy, and tunnelSetup later asks it to connect
		// on to the URL's own host.
		Proxy proxy = getProxy();
		return (proxy != null) ? proxy.getHost() : url.getHost();
	}
	
	/** 
	 * Gets the port to connect to: the proxy's port if a proxy is set, otherwise
	 * the port of the URL as given by <code>getPort</code>.
	 * @param url Default URL for port
	 * @return Port to connect using the TCP socket
	 * @see #getSocketHost
	 */
	protected int getSocketPort(URL url)
	{
		Proxy proxy = getProxy();
		// The proxy's port wins; without a proxy, getPort applies the 80/443 defaults.
		return (proxy != null) ? proxy.getPort() : getPort(url);
	}
	
	/**
	 * One request attempt using the per-thread state left by setup; execute may call it several
	 * times in a row on the same thread after a single setup.
	 */
	protected abstract InputStream process()
		throws HttpConnectionException;
	
	/**
	 * Resets the configuration parameter on the <code>ThreadLocal</code> objects.
	 * @see com.norsarix.comm.http.HttpConnection#release()
	 */
	@Override
	public void release()
	{
		// Only this thread's slots are cleared, and the stored config and other threads are
		// untouched; afterwards usePost() fails on the null value until setup runs again.
		this.proxy.set(null);
		this.usePost.set(null);
		this.httpParams.set(null);
	}
	
	/** 
	 * Set JSESSIONID cookie value 
     *
	 * @param sessionID session identifier
	 */
	@Override
	public void setSessionID(String sessionID) 
    {
        // Reads the URL stored by setup on this thread, so a thread without setup fails on the
        // null URL; that URL's host and path are passed to addCookie.
        URL u = (URL)url.get();
		addCookie(u.getHost(), u.getPath(), null, 
			J2EE_COOKIE_SESSION_ID, sessionID);
    }
			
	/**
	 * Subclass hook run last in setup, after proxy, parameters, method and URL are stored, so it
	 * can already read them through getProxy and usePost.
	 */
	protected abstract void setup(URL url);
	
	/**
	 * Set up the HTTP connection mechanism to either <code>GET</code> or <code>POST</code>
	 * methods to the <code>url</code> specified. It will use the <code>proxy</code> if 
	 * not null. If <code>proxy</code> is null, check if there is a system wide proxy 
	 * and use it if specified.
	 * See <code>setup</code>.
	 * @param url URL pointed by this connection
	 * @param proxy Proxy to use or <code>null</code> if none
	 * @param usePost Whether to use method POST. Set to <code>false</code> for GET
	 * @see com.norsarix.comm.http.HttpConnection#setup(java.net.URL, com.norsarix.comm.proxy.Proxy, boolean)
	 */
	@Override
	public final void setup(URL url, Proxy proxy, boolean usePost)
	{
		setup(url, proxy, usePost, null);
	}
	
	/**
	 * The instance is shared, so every thread that uses it must call this first to fill its own
	 * slots.
	 */
	@Override
	public final void setup(URL url, Proxy proxy, boolean usePost, Map httpParams)
	{
		// Falls back to the system-wide proxy for this URL; a proxy config error or a URL that
		// cannot become a URI only logs a warning and leaves the proxy null, so the connection is
		// direct.
		if (proxy == null) {
			try {
				proxy = ProxyFactory.getSystemProxy(url.toURI());
			} catch (ConfigException e) {
				log.warn("Error in proxy configuration. No proxy used.", e);
			} catch (URISyntaxException e) {
				log.warn("Malformed URL. No proxy used.", e);
			}
		} 
		this.proxy.set(proxy);
		if (log.isDebugEnabled()) {
			Proxy p = (Proxy)this.proxy.get();
			log.debug("Proxy Settings: " + p);
		}
		try {
			// Request parameters override the stored config key by key in a fresh copy; for
			// example, config max_retries=0 plus httpParams max_retries=3 gives 3 for this thread
			// only. If doConfigure throws, the warning is logged and this thread's parameter map
			// keeps its earlier value.
			if (httpParams != null) {
				Map hashMap = new HashMap(config);
				hashMap.putAll(httpParams);
				doConfigure(hashMap);
				this.httpParams.set(hashMap);
			} else {
				doConfigure(config);
				this.httpParams.set(config);
			}
		} catch (ConfigException e) {
			log.warn("Configuration error.  Using default", e);
		}
		
		this.usePost.set(new Boolean(usePost));
		this.url.set(url);
		setup(url);
	}
	
	protected void tunnelSetup(Socket socket, URL url)
	{
		// Without a proxy nothing is done, since the socket already reaches the server; with one,
		// the proxy receives the URL's host and its port after the 80/443 defaults.
		Proxy proxy = getProxy();
		if (proxy != null) {
			int port = getPort(url);
			proxy.connect(socket, url.getHost(), port);
		}
	}

	protected boolean usePost()
	{
		// Unboxes the value stored by setup, so it requires a setup call on the current thread
		// since the last release.
		return ((Boolean)this.usePost.get()).booleanValue();
	}

	/** Throws the given exception unchanged, even when it is checked and not declared. */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
	{
		// The cast to T is unchecked, so no checked-exception rule applies; the RuntimeException
		// return type only lets callers write throw sneakyThrow(...) so the compiler sees the path
		// end.
		throw (T)thrown;
	}
}

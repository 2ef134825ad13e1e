/*
 * Sends form-encoded HTTP requests to a key server and parses its line-based name=value replies
 * into a map. A constructor resolves the server URL and obtains an HttpConnection from
 * HttpConnectionFactory through setURL. Callers then add parameters, headers and cookies to that
 * connection. sendRequest runs execute, reads at most 1 MiB of the reply through parseResponse,
 * stores the map in the response field and records the session id. It releases the connection
 * afterwards, so an instance serves one request, and the getString, getInt and getBoolean readers
 * need sendRequest to have run first, as response starts null.
 */
package com.norsarix.comm;

import com.norsarix.comm.http.HttpConnection;
import com.norsarix.comm.http.HttpConnectionFactory;
import com.norsarix.comm.proxy.Proxy;
import com.norsarix.config.ConfigException;
import com.norsarix.exception.PostxException;
import com.norsarix.stream.LimitedInputStream;
import com.norsarix.util.UrlCodec;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;

public class KeyServerClient {

	public static final String Ident =
		"$Id: KeyServerClient.java,v 1.22.18.9 2016/04/25 17:19:08 jdoe Exp $";

	public static final String KEYSERVER_PATH = "/keyserver/keyserver";

	public static final String KEYSERVER_PATH_LOGIN = "/keyserver/Login";
    public static final String KEYSERVER_PATH_ENROLL_USER = "/keyserver/registration/enroll";
    public static final String KEYSERVER_PATH_GET_ENROLL_PARAMS = "/keyserver/registration/get-enroll-params";
	public static final String KEYSERVER_PATH_OPEN = "/keyserver/keyserver";
	public static final String KEYSERVER_PATH_SEND = "/keyserver/keyserver";
	public static final String KEYSERVER_PATH_ABORT = "/keyserver/keyserver/abort";
	public static final String KEYSERVER_PATH_GETTEXT = "/keyserver/keyserver";
	public static final String KEYSERVER_PATH_GETVERSION = "/keyserver/keyserver";
	public static final String KEYSERVER_PATH_GETINFO = "/keyserver/getinfo";
	public static final String KEYSERVER_PATH_SETINFO = "/keyserver/setinfo";
	public static final String KEYSERVER_PATH_SIGN_BCE_CONFIG = "/keyserver/checkbce/getSign";
	public static final String KEYSERVER_PATH_VERIFY_BCE_CONFIG = "/keyserver/checkbce/getPublicKey";

	/**
	 * Upper bound on bytes read from a reply, 1024 * 1024 = 1048576; sendRequest enforces it by
	 * wrapping the stream in LimitedInputStream.
	 */
	private static final long MAX_KEYSERVER_RESPONSE = 1024 * 1024;

	private static final int RPC_STATE_OPENING_ENVELOPE = 2;
	private static final int RPC_STATUS_VALID = 1;
	private static final int RPC_STATUS_SERVER_ERROR = 4;


	static Class keyServerClientClass;
	private static final Logger log;
	/**
	 * Response names whose values parseResponse decodes with a different UrlCodec option; the
	 * static block fills it with only statusMsg.
	 */
	private static Set UTF8Encoded;
	private HttpConnection post;
	private Map response;
	private URL authURL;
	private String sessionId;

	static {
		// The class is looked up by name so the logger is keyed by this class; classForName turns
		// a missing class into NoClassDefFoundError.
		if (keyServerClientClass == null) {
			keyServerClientClass = classForName("com.norsarix.comm.KeyServerClient");
		}
		log = Logger.getLogger(keyServerClientClass);
		UTF8Encoded = new HashSet();
		UTF8Encoded.add("statusMsg");
	}

	public KeyServerClient(final String url, final Proxy proxy) throws PostxException {
		this(url, proxy, (File)null);
	}

	public KeyServerClient(final String url, final Proxy proxy, final File configFile) throws PostxException {
		this(url, proxy, configFile, KeyServerClient.KEYSERVER_PATH);
	}

	public KeyServerClient(final String url, final Proxy proxy, final File configFile, final String p) throws PostxException {
		this(url, proxy, configFile, null, p);
	}

	/**
	 * String URLs go through getKeyserverURL, which appends keyServerPath and, if that fails to
	 * parse, retries with a scheme added by toURL; a second failure becomes a PostxException
	 * naming the URL and path.
	 */
	public KeyServerClient(final String url, final Proxy proxy, final File configFile,
			final Map sslProperties, final String keyServerPath) throws PostxException {

		this.post = null;
		this.response = null;
		this.authURL = null;
		this.sessionId = null;
		try {
			setURL(getKeyserverURL(url, keyServerPath), proxy, configFile, sslProperties, keyServerPath);
		} catch (MalformedURLException e) {
			throw new PostxException((new StringBuffer()).append("Malformed URL: ").append(url).append(keyServerPath).toString());
		}
	}

	public KeyServerClient(final String url, final Proxy proxy,
			final Map sslProperties, final String keyServerPath) throws PostxException {

		this(url, proxy, null, sslProperties, keyServerPath);
	}

	public KeyServerClient(final URL url, final Proxy proxy) {
		this(url, proxy, (File)null);
	}

	public KeyServerClient(final URL url, final Proxy proxy, final File configFile) {
		this(url, proxy, configFile, KeyServerClient.KEYSERVER_PATH);
	}

	public KeyServerClient(final URL url, final Proxy proxy, final File configFile, final String p) {
		this(url, proxy, configFile, null, p);
	}

	public KeyServerClient(final URL url, final Proxy proxy, final File configFile,
			final Map sslProperties, final String keyServerPath) {

		this.post = null;
		this.response = null;
		this.authURL = null;
		this.sessionId = null;
		setURL(url, proxy, configFile, sslProperties, keyServerPath);
	}

	public KeyServerClient(final URL url, final Proxy proxy,
			final Map sslProperties, final String keyServerPath) {

		this(url, proxy, null, sslProperties, keyServerPath);
	}

	static Class classForName(final String className) {
		try{
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			throw (NoClassDefFoundError)new NoClassDefFoundError().initCause(e);
		}
	}

	private URL getKeyserverURL(final String authHost, final String keyServerPath ) throws MalformedURLException {
		URL authURL = null;
		try {
			authURL = new URL((new StringBuffer()).append(authHost).append(keyServerPath).toString());
		} catch (MalformedURLException e) {
			final String auth = toURL(authHost);
			authURL = new URL((new StringBuffer()).append(auth).append(keyServerPath).toString());
		}
		return authURL;
	}

	/**
	 * Any failure here, including the checked PostxException for a bad factory configuration, is
	 * rethrown unchanged by sneakyThrow, so the URL constructors need not declare it.
	 */
	private void setURL(final URL url, final Proxy proxy, final File configFile, final Map sslProperties, final String keyServerPath) {
		try {
			try {
				post = HttpConnectionFactory.getInstance(null, configFile);
			} catch (ConfigException ce) {
				throw new PostxException("Invalid HTTP connection configuration", ce);
			}
			final String prot = url.getProtocol();
			final String host = url.getHost();
			int port = url.getPort();
			// A URL without an explicit port reports -1; https gets 443 and http gets 80, while
			// other protocols keep -1, which the URL constructor below treats as no port.
			if (port < 0) {
				if (prot != null) {
					if (prot.equals("https")) {
						port = 443;
					} else if (prot.equals("http")) {
						port = 80;
					}
				}
			}
			try {
				// The URL is rebuilt from protocol, host and port with keyServerPath as its file,
				// so any path or query in the given URL is replaced; if this fails, the given URL
				// is used as is.
				this.authURL = new URL(prot, host, port, keyServerPath);
			} catch (MalformedURLException e) {
				log.error(e);
				this.authURL = url;
			}
			post.setup(authURL, proxy, true, sslProperties);
		} catch (Throwable t) {
			throw sneakyThrow(t);
		}
	}

	/**
	 * Prefixes a scheme to a host string. With no colon it uses https. With a colon, the text
	 * after the last colon is parsed as a port and reduced modulo 1000, and http is chosen only
	 * when the result is 80: host:8080 gives 80 and so http, host:8443 gives 443 and so https. A
	 * non-numeric port makes parseInt throw, which is reported as MalformedURLException; null
	 * input returns null.
	 */
	public static String toURL(final String authHost) throws MalformedURLException {
		String auth = null;
		int port;
		try {
			if (authHost != null) {
				final int colon = authHost.lastIndexOf(':');
				if (colon != -1) {
					final String str = authHost.substring(colon + 1);
					port = Integer.parseInt(str) % 1000;
					if (port != 80) {
						auth = (new StringBuffer()).append("https").append("://").append(authHost).toString();
					} else {
						auth = (new StringBuffer()).append("http").append("://").append(authHost).toString();
					}
				} else {
					auth = (new StringBuffer()).append("https").append("://").append(authHost).toString();
				}
			}
			return auth;
		} catch (Exception e) {
			throw new MalformedURLException((new StringBuffer()).append("Malformed URL: ").append(authHost).toString());
		}
	}

	public void addCookie(final String name, final String value) {
		post.addCookie(authURL.getHost(), authURL.getPath(), null, name, value);
	}

	public void addHeader(final String name, final String value) {
		log.debug((new StringBuffer()).append("Adding header: name=").append(name)
				.append(", value=").append(value).toString());
		post.setRequestHeader(name, value);
	}

	public void addParameter(final String name, final int value) {
		addParameter(name, Integer.toString(value));
	}

	public void addParameter(final String name, final long value) {
		addParameter(name, Long.toString(value));
	}

	public void addParameter(final String name, final String value) {
		post.addParameter(name, value);
	}

	public void addParameter(final String name, final boolean value) {
		addParameter(name, Boolean.toString(value));
	}

	/**
	 * Entries with a null key are skipped; values are cast to String, so a non-String value throws
	 * ClassCastException.
	 */
	public void addParameters(final Map nameValuePairs) {
		final Set entries = nameValuePairs.entrySet();
		for (final Iterator iterator = entries.iterator(); iterator.hasNext();) {
			final Map.Entry entry = (Map.Entry)iterator.next();
			final String key = (String)entry.getKey();
			if (key != null) {
				addParameter(key, (String)entry.getValue());
			}
		}
	}

	/**
	 * Adds a d parameter holding the current time in milliseconds and sets the form content type
	 * before the connection runs; sendRequest handles a null stream from the connection.
	 */
	public InputStream execute() {
		addParameter("d", System.currentTimeMillis());
		post.setRequestHeader("Content-Type", "application/x-www-form-urlencoded");
		return post.execute();
	}

	@Override
	protected void finalize() throws Throwable {
		release();
		super.finalize();
	}

	/**
	 * Boolean.valueOf yields true only for the text true, ignoring case; any other present value,
	 * such as yes, gives false rather than the default.
	 */
	public boolean getBoolean(final String paramName, final boolean defaultValue) {
		final String paramValue = getString(paramName);
		return paramValue == null? defaultValue : Boolean.valueOf(paramValue).booleanValue();
	}

	/**
	 * A present but non-numeric value makes Integer.parseInt throw NumberFormatException instead
	 * of returning the default.
	 */
	public int getInt(final String paramName, final int defaultValue) {
		final String paramValue = getString(paramName);
		return paramValue == null? defaultValue : Integer.parseInt(paramValue);
	}

	public Set getParameterNames() {
		return response.keySet();
	}

	public String getSessionID() {
		return sessionId;
	}

	public String getString(final String paramName) {
		return (String)response.get(paramName);
	}

	public String getString(final String paramName, final String defaultValue) {
		final String paramValue = getString(paramName);
		return paramValue == null? defaultValue : paramValue;
	}

	/**
	 * Builds a display string rather than the request that was sent: the d value is a fresh
	 * timestamp, and the parameters are appended in the map's own toString form.
	 */
	public String getURLRequest(){
		final Map parameters = post.getParameters();
		final StringBuffer sbUrl = new StringBuffer().append(authURL.toExternalForm())
				.append("?").append("d=").append(System.currentTimeMillis())
				.append("&").append(parameters.toString());
		return sbUrl.toString();
	}

	/**
	 * Each line is split at its first '=', so a=b=c gives name a and value b=c. A line with no '='
	 * that starts with <HTML> is kept whole under message, and any other such line becomes a name
	 * with a null value. Later duplicates overwrite earlier values, while the LinkedHashMap keeps
	 * names in first-seen order.
	 */
	public Map parseResponse(final BufferedReader reader, final boolean decode) throws IOException {
		final Map response = new LinkedHashMap();
		String line;
		while ((line = reader.readLine()) != null) {
			int sep = line.indexOf('=');

			String name = null;
			String value = null;
			if (sep != -1) {
				value = line.substring(sep + 1);
				name = line.substring(0, sep);
			} else if (line.startsWith("<HTML>")) {
				name = "message";
				value = line;
			} else {
				name = line;
			}
			// Only non-null values are decoded; names in UTF8Encoded pass a different option to
			// UrlCodec.decode than the 0 used for the rest.
			if (decode && value != null) {
				int opt = 0;
				if (UTF8Encoded.contains(name)) {
					opt = 641;
				}
				value = UrlCodec.decode(value, opt);
			}
			response.put(name, value);
		}
		return response;
	}

	/**
	 * Setting post to null makes a second call, such as from finalize after sendRequest, do
	 * nothing.
	 */
	protected void release() {
		if (post != null) {
			post.release();
			post = null;
		}
	}

	public Map sendRequest() throws com.norsarix.comm.http.HttpConnectionException {
		return sendRequest(true);
	}

	/**
	 * A parse failure is replaced by a synthetic reply with message, status 4 and success false,
	 * so callers get a map whenever the stream is non-null.
	 */
	public Map sendRequest(final boolean decode) throws com.norsarix.comm.http.HttpConnectionException {
		final InputStream istream = execute();
		if (istream != null) {
			final BufferedReader reader =
				new BufferedReader(new InputStreamReader(new LimitedInputStream(
						istream, MAX_KEYSERVER_RESPONSE)));
			try {
				response = parseResponse(reader, decode);
			} catch (Exception e) {
				response = new LinkedHashMap();
				response.put("message", "Malformed key server response.");
				response.put("status", Integer.toString(RPC_STATUS_SERVER_ERROR));
				response.put("success", Boolean.FALSE.toString());
				log.error(e);
			}  finally {
				final String sid = post.getSessionID();
				if (sid != null) {
					sessionId = sid;
				}
				release();
			}
			return response;
		}
		// When execute returns a null stream, the connection class is logged and null is returned;
		// the connection is not released on this path.
		log.error((new StringBuffer()).append(post.getClass().getName()).append(" execute implement wrong").toString());
		return null;
	}

	/**
	 * Stores the id locally and on the connection; after sendRequest post is null, so this must be
	 * called before it.
	 */
	public void setSessionID(final String sessionId) {
		this.sessionId = sessionId;
		post.setSessionID(sessionId);
	}

	/**
	 * Rethrows any throwable, including checked exceptions, without declaring it.
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(final Throwable thrown) throws T {
		// The cast to T is unchecked and erased, so the original throwable leaves this method
		// unchanged; the RuntimeException return type lets callers write throw sneakyThrow(t) to
		// end the code path.
		throw (T) thrown;
	}
}

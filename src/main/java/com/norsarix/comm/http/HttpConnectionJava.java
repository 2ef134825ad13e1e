/*
 * Opens TLS sockets over plain Java sockets, with certificate checks shaped by trust flags. The
 * platform's default trust managers are loaded once at class load. Each call to
 * getSSLSocketFactory builds a new TLS SSLContext in which every X509 manager is wrapped in
 * ConfigurableX509TrustManager with the given flags. createSSLSocket connects a plain socket, lets
 * tunnelSetup route it through a proxy when one is set, layers TLS on top, completes the handshake
 * and verifies the host name. Failures are mapped to HttpConnectionException codes.
 */
package com.norsarix.comm.http;

import com.norsarix.sec.ConfigurableX509TrustManager;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;
import java.net.UnknownHostException;
import java.security.KeyStore;
import java.security.SecureRandom;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.apache.log4j.Logger;

/**
 * <code>HttpConnectionJava</code> is a concrete implementation of an 
 * <code>HttpConnection</code> that uses the capabilities of the standard Java J2SE Sockets
 * (java.net.Socket).<br>
 * It is able to work through an HTTP proxy or directly with the web server depending on the
 * setup made by the <code>setup</code> method. However, if a <code>Proxy</code> object is not
 * passed explicitly, it will check if there is a system wide proxy configuration and
 * use it in case it exists.<br>
 * Certificates are checked by wrapping the default X509 trust managers in
 * <code>ConfigurableX509TrustManager</code> objects configured with the certificate trust flags.
 * See <code>configure</code> in <code>HttpConnectionBase</code> to read more about how to
 * define untrusted certificates.
 *
 * The configuration parameters allowed by <code>HttpConnectionJava</code> are:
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
 *   <tr><td nowrap>connection_timeout</td><td nowrap align='right'>DEFAULT_CONNECTION_TIMEOUT</td>
 *     <td nowrap>How much time (in milliseconds) to await for a new TCP connection to be
 *                established.</td>
 *   </tr>
 *   <tr><td nowrap>so_timeout</td><td nowrap align='right'>DEFAULT_SOCKET_TIMEOUT</td>
 *     <td nowrap>How much time (in milliseconds) to await for a data packet to arrive.
 *     </td>
 *   </tr>
 * <% //-----------------------------------------------------------------------------------------------%>
 * </table>
 * <br>
 * See also <code>HttpConnectionBase</code> for additional configuration parameters supported
 * by this concrete implementation.
 *
 */
public class HttpConnectionJava
	extends HttpConnectionSocket
{
	//------------------
	// CONSTANTS & ATTRIBUTES
	//------------------
	private static final Logger log = Logger.getLogger(HttpConnectionJava.class);

	/**
	 * Null when the static initializer failed; getSSLSocketFactory then fails on its length inside
	 * the try and reports a RuntimeException.
	 */
	private static final TrustManager [] defaultTrustManagers;
	
	static {
		TrustManager [] trustManagers;
		try {
			TrustManagerFactory tmf =
				TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			// A null KeyStore makes the factory use the platform's default trust store.
			tmf.init((KeyStore)null);
			trustManagers = tmf.getTrustManagers();
		} catch (Exception e) {
			log.fatal(e);
			trustManagers = null;
		}
		defaultTrustManagers = trustManagers;
	}
	
	//------------------
	// METHODS
	//------------------
	/**
	 * Create an SSLSocketFactory based on the default trust managers and the trust flags.
	 * @param trustFlags Flags indicating which cases are accepted
	 * @return Factory for the SSLSocket given the provided configuration
	 * @throws RuntimeException if a failure in the creation of the 
	 * SSLSocketFactory
	 */
	public static SSLSocketFactory getSSLSocketFactory(short trustFlags)
	{
		SSLContext ctx = null;
		try {
			ctx = SSLContext.getInstance("TLS");
			
			// Keeps the same order and length as the defaults; managers that are not X509 pass
			// through unchanged.
			TrustManager [] trustManagers = new TrustManager[defaultTrustManagers.length];
			for(int i = 0; i < trustManagers.length; i++) {
				if (defaultTrustManagers[i] instanceof X509TrustManager) {
					trustManagers[i] = new ConfigurableX509TrustManager(
						(X509TrustManager)defaultTrustManagers[i], trustFlags);
				} else {
					trustManagers[i] = defaultTrustManagers[i];
				}
			}
			// Null key managers let the installed providers supply the default ones; each context
			// gets a fresh SecureRandom.
			ctx.init(null, trustManagers, new SecureRandom());
		} catch (Exception e) {
			log.error(e.getMessage(), e);
			// Only the cause's text survives in the RuntimeException; the full stack trace is in
			// the log line above.
			throw new RuntimeException(e.toString());
		}
		return ctx.getSocketFactory();
	}
	
	@Override
	protected Socket createSSLSocket(String host, 
									 int port, 
									 URL url, 
									 int socketTimeout, 
									 short certificateFlags)
		throws HttpConnectionException
	{ 
		Socket socket = null;
		try {
			socket = new Socket();
			// host and port are whatever the caller passes, such as the proxy or the server;
			// socketTimeout bounds the TCP connect.
			socket.connect(new InetSocketAddress(host, port), socketTimeout);
			applySocketParams(socket);
			// Must run before TLS is layered so the proxy tunnel carries the handshake; it does
			// nothing without a proxy.
			tunnelSetup(socket, url);
			// The true flag makes closing the TLS socket also close the plain socket under it.
			SSLSocket sslSocket = (SSLSocket)getSSLSocketFactory(certificateFlags).
				createSocket(socket, url.getHost(), url.getPort(), true);
			applySSLSocketParams(sslSocket);
			// An explicit handshake makes certificate and protocol errors surface here as
			// IOException, reported as ERR_OPEN, instead of on the first read or write.
			sslSocket.startHandshake();
			// The host must match the certificate unless the trust flags accept a mismatch.
			new ConfigurableSSLProtocolSocketFactory(null, certificateFlags).verifyHostname(url.getHost(), sslSocket);
			socket = sslSocket;
		} catch (UnknownHostException e) {
			throw new HttpConnectionException(HttpConnectionException.ERR_DNS, e); 
			
		} catch (IOException e) {
			throw new HttpConnectionException(HttpConnectionException.ERR_OPEN, e); 
		}
		return socket;
	}
}

/*
 * On Android 6 and later, a request is sent through HttpsURLConnection; below that version every
 * call goes to the inherited implementation. The url, config and params values are read by
 * reflection from ThreadLocal fields of the superclass's superclass. process() resets the attempt
 * counter and calls tryToSend(), which calls send() again after each HttpConnectionException until
 * the counter reaches the limit. On Android 6 and later, addCookie keeps a single name=value pair,
 * which send() adds as the Cookie header.
 */
package com.cisco.bce.html;

import com.cisco.bce.applicationController.ApplicationContext;
import com.cisco.bce.utils.DeviceInfo;
import com.norsarix.comm.http.HttpConnectionException;
import com.norsarix.comm.http.HttpConnectionJava;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.io.PrintWriter;
import java.lang.reflect.Field;
import java.net.URL;
import java.util.Date;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

import org.apache.commons.lang.exception.ExceptionUtils;
import org.apache.http.conn.ssl.SSLSocketFactory;

public class HttpConnectionForAndroid extends HttpConnectionJava {
	/**
	 * Holds only the latest cookie passed to addCookie with a non-null name; each such call
	 * replaces it.
	 */
	private StringBuffer sessionIdCookie = null;
	private static final byte MAX_CONNECTION_ATTEMPTS = 3;
	/**
	 * With a limit of 3, send() runs up to four times: failures at counts 0, 1 and 2 each retry,
	 * and the failure at count 3 is rethrown.
	 */
	private byte mConnectionAttempts;

	// Reads the current value of a ThreadLocal field declared two levels up the class hierarchy.
	private Object getPrivateFieldValue(String fieldName) {
		Object result = null;

		try {
			// The lookup starts from getClass(), the runtime class, so the field must be declared
			// exactly two levels above it.
			Field section = this.getClass().getSuperclass().getSuperclass().getDeclaredField(fieldName);
			section.setAccessible(true);
			@SuppressWarnings("rawtypes")
			ThreadLocal value = (ThreadLocal) section.get(this);
			result = value.get();
		} catch (Exception ex) {
			ApplicationContext.getAppComponent().onMessage(HttpConnectionForAndroid.class.getName() + ".getPrivateFieldValue: " + ExceptionUtils.getFullStackTrace(ex));
			// Any exception during the lookup is logged, and null is returned.
			result = null;
		}

		return result;
	}

	private InputStream send() throws HttpConnectionException {
		InputStream is = null;
		// Below Android 6, the inherited implementation handles the request and the code below
		// never runs.
		if (!DeviceInfo.isAndroidVersionAtLeast(6))
			return super.process();
		else {
			// Send the request directly through HttpsURLConnection.
			URL url = (URL) getPrivateFieldValue("url");

			PrintWriter deviceWriter = null;
			try {
				// The trust flags come from the config map key certificate_trust_flags, with 15
				// passed as the default; getShortParam and getSSLSocketFactory come from the
				// inherited class.
				javax.net.ssl.SSLSocketFactory baseSslSocketFactory = getSSLSocketFactory(getShortParam(
						(Map) getPrivateFieldValue("config"), "certificate_trust_flags", (short) 15));
				// These static setters change the defaults for every HttpsURLConnection opened
				// later, not only this one.
				HttpsURLConnection.setDefaultSSLSocketFactory(baseSslSocketFactory);
				HttpsURLConnection.setDefaultHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);

				// The cast needs an https URL; any other scheme throws here and is reported below
				// as a send failure.
				HttpsURLConnection fU = (HttpsURLConnection) url.openConnection();
				fU.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");

				StringBuffer params = (StringBuffer) getPrivateFieldValue("params");

				fU.setRequestProperty("Content-Length", "" + Integer.toString(params.length()));
				// Fixed-length streaming uses the same params.length() as the header, so the body
				// is sent without being buffered first.
				fU.setFixedLengthStreamingMode(params.length());

				if (sessionIdCookie != null)
					fU.setRequestProperty("Cookie", sessionIdCookie.toString());

				fU.setUseCaches(false);
				fU.setDoInput(true);
				fU.setDoOutput(true);

				// The method is set before the output stream connects; a connected request can't change it.
				if (usePost())
					fU.setRequestMethod("POST");
				else
					fU.setRequestMethod("GET");

				// Getting the output stream connects the request; the params are written as the
				// body whether the method is POST or GET.
				deviceWriter = new PrintWriter(fU.getOutputStream());

				deviceWriter.print(params.toString());
				deviceWriter.flush();

				is = new BufferedInputStream(fU.getInputStream());
			} catch (Exception ex) {
				// Every failure, including one thrown by getInputStream, becomes this single
				// exception type, which tryToSend may retry.
				throw new HttpConnectionException(HttpConnectionForAndroid.class.getName() + ".send failed");
			} finally {
				// Closing the writer closes only the output side; the returned input stream stays
				// open for the caller.
				if (deviceWriter != null)
					deviceWriter.close();
			}
		}

		return is;
	}

	private InputStream tryToSend() throws HttpConnectionException {
		InputStream is = null;
		try {
			is = send();
		} catch (HttpConnectionException hce) {
			ApplicationContext.getAppComponent()
					.onMessage(HttpConnectionForAndroid.class.getName() + ".tryToSend: Connection attempt: " + mConnectionAttempts);
			if (this.mConnectionAttempts >= MAX_CONNECTION_ATTEMPTS) {
				throw hce;
			}

			this.mConnectionAttempts++;

			is = tryToSend();
		}

		return is;
	}

	@Override
	public void addCookie(String host, String identifier1, Date identifier2, String name, String value) {
		// Below Android 6 the cookie goes to the inherited store; host and both identifiers are
		// used only on that path.
		if (!DeviceInfo.isAndroidVersionAtLeast(6)) {
			super.addCookie(host, identifier1, identifier2, name, value);
		} else {
			if (name != null) {
				sessionIdCookie = new StringBuffer();
				sessionIdCookie.append(name);
				sessionIdCookie.append("=");
				sessionIdCookie.append(value);
			}
		}
	}

	@Override
	public InputStream process() throws HttpConnectionException {
		// Resetting here gives each process() call its own set of retries.
		this.mConnectionAttempts = 0;
		return tryToSend();
	}
}

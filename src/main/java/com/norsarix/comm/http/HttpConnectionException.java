/*
 * Carries a numeric failure code alongside an IOException message, so callers can tell DNS,
 * connect, TLS, request, response, close and configuration failures apart. Each code is also the
 * index of its text in _errorDescription, which both the constructors and getErrorDescription use
 * to build messages. Being an IOException, it is a checked exception.
 */
package com.norsarix.comm.http;

import java.io.IOException;

/**
 * Specialized class for Http Connection exceptions. 
 * It implements the following errors which can be queried on the <code>errorDescription</code> attribute:
 * <table border="1" cellspacing="0" cellpadding="3">
 * <tr>
 *   <td nowrap align="center"><b>Error Code</b></td><td nowrap align="center"><b>Description</b></td>
 * </tr> 
 * <% //-----------------------------------------------------------------------------------------------%>
 * <tr><td nowrap>ERR_CLOSE</td><td nowrap>Unable to close IP connection</td></tr>
 * <tr><td nowrap>ERR_CONFIG</td><td nowrap>Error in the HTTP configuration</td></tr>
 * <tr><td nowrap>ERR_DNS  </td><td nowrap>Unable to resolve DNS name</td></tr>
 * <tr><td nowrap>ERR_OPEN </td><td nowrap>Unable to establish IP connection</td></tr>
 * <tr><td nowrap>ERR_REQUEST</td><td nowrap>Unable to send HTTP request</td></tr>
 * <tr><td nowrap>ERR_RESPONSE</td><td nowrap>Unable to retrieve HTTP response</td></tr>
 * <tr><td nowrap>ERR_TLS_OPEN</td><td nowrap>Unable to negotiate TLS connection</td></tr>
 * <tr><td nowrap>ERR_TLS_CLOSE</td><td nowrap>Unable to break down TLS connection</td></tr>
 * <% //-----------------------------------------------------------------------------------------------%>
 * </table>
 */
//------------------
// CLASS RELATIONSHIPS
//------------------
/*
 * java.io.Serializable
 *    |
 * java.lang.Throwable
 *    |
 * java.lang.Exception
 *    |
 * java.io.IOException
 *    |
 * com.norsarix.comm.http.HttpConnectionException
 * 
 */
public class HttpConnectionException
	extends IOException
{
	//------------------
	// ATTRIBUTES & CONSTANTS
	//------------------
	/** 
	 * Whenever any failure happens while closing the IP connection.
	 * If the problem happened while closing the TLS connection, it will
	 * be of the type <code>HttpConnectionException.ERR_TLS_CLOSE</code>
	 * @see #ERR_TLS_CLOSE
	 */
	public static final int ERR_CLOSE        = 7;
	/**
	 * Whenever one of the mandatory configuration parameters is either
	 * invalid or missing 
	 */
	public static final int ERR_CONFIG       = 8;
	/**
	 * Wheneve the DNS name could not be resolved into an IP address
	 */
	public static final int ERR_DNS          = 1;
	/**
	 * Whenever open fails for reasons other than DNS problem
	 */
	public static final int ERR_OPEN         = 2;
	/**
	 * Whenever not able to write the HTTP request into the port
	 */
	public static final int ERR_REQUEST      = 4;
	/**
	 * Whenever not able to read the complete HTTP response from the port
	 */
	public static final int ERR_RESPONSE     = 5;
	/** 
	 * Whenever not able to break down tunnel with HTTPS connections 
	 * through a proxy
	 */
	public static final int ERR_TLS_CLOSE    = 6;
	/**
	 * Whenever not able to open a connection for HTTPS requests through
	 * a proxy. This can be caused by either a handshake error or SSL exception
	 */
	public static final int ERR_TLS_OPEN     = 3;
	/** Error descriptions array **/
	public static final String [] _errorDescription =
	{
		"Undefined",
		"Unable to resolve DNS name", 
		"Unable to establish IP connection",
		"Unable to negotiate TLS connection",
		"Unable to send HTTP request",
		"Unable to retrieve HTTP response",
		"Unable to break down TLS connection",
		"Unable to close IP connection",
		"Error in the HTTP configuration"
	};

	/** Numeric code identifying the error **/
	private int _errorCode = 0;
	
	//------------------
	// CONSTRUCTORS
	//------------------
	/**
	 * Default constructor
	 */
	public HttpConnectionException()
	{
		// Leaves the code at 0, so getErrorDescription returns "Undefined".
		super();
	}
	
	/**
	 * Constructor that receives the error code and a human descriptive message
	 * @param errorCode Error code indicating the type of failure
	 * @param message Human descriptive message
	 */
	public HttpConnectionException(int errorCode, String message)
	{
		// A null message is replaced by the code's text; for example, (ERR_DNS, null) gets "Unable
		// to resolve DNS name". The code is assigned only after the message constructor returns.
		this(message == null ? getErrorDescription(errorCode) : message);
		_errorCode = errorCode;
	}

	/**
	 * Constructor that receives the error code and a nested exception
	 * @param errorCode Error code indicating the type of failure
	 * @param t <code>Throwable</code> object
	 */
	public HttpConnectionException(int errorCode, Throwable t)
	{
		// The message is always the code's text, never the cause's message; for example,
		// (ERR_CONFIG, e) reads "Error in the HTTP configuration".
		this(errorCode, getErrorDescription(errorCode));
		// Works because no constructor on this path sets a cause; Throwable.initCause allows a
		// cause to be set only once, so a second initCause on this object throws
		// IllegalStateException.
		this.initCause(t);
	}
	
	/**
	 * Constructor that receives a human descriptive string message
	 * @param s Human descriptive message
	 */
	public HttpConnectionException(String s)
	{
		// The code stays 0 on this path.
		super(s);
	}
	
	// HELPER METHODS

	/**
	 * Obtain a human descriptive string for the error associated with the 
	 * <code>errorCode</code> parameter.
	 * @param errorCode Error code from the list of errors associated with
	 * this exception.
	 * @return String with the human description of the error
	 * @see #ERR_CLOSE
	 * @see #ERR_CONFIG
	 * @see #ERR_DNS
	 * @see #ERR_OPEN
	 * @see #ERR_REQUEST
	 * @see #ERR_RESPONSE
	 * @see #ERR_TLS_CLOSE
	 * @see #ERR_TLS_OPEN
	 */
	private static String getErrorDescription(int errorCode)
	{
		// Codes are array indexes: 1 to 8 pick their own text, while 0, negative values and values
		// of 9 or more all give entry 0, "Undefined". A new code needs its text placed at the
		// matching index.
		return errorCode > 0 && errorCode < _errorDescription.length ?
			_errorDescription[errorCode] : _errorDescription[0];
	}
	
	/**
	 * Returns the error code associated with this exception.
	 * @return Error code
	 * @see #ERR_CLOSE
	 * @see #ERR_CONFIG
	 * @see #ERR_DNS
	 * @see #ERR_OPEN
	 * @see #ERR_REQUEST
	 * @see #ERR_RESPONSE
	 * @see #ERR_TLS_CLOSE
	 * @see #ERR_TLS_OPEN
	 */
	public int getErrorCode()
	{
		// 0 unless set by the (int, String) or (int, Throwable) constructor.
		return _errorCode;
	}
	
	/**
	 * Returns the human descriptive string associated with the error code
	 * of this exception.
	 * @return Human descriptive string associated with the error code
	 * @see #ERR_CLOSE
	 * @see #ERR_CONFIG
	 * @see #ERR_DNS
	 * @see #ERR_OPEN
	 * @see #ERR_REQUEST
	 * @see #ERR_RESPONSE
	 * @see #ERR_TLS_CLOSE
	 * @see #ERR_TLS_OPEN
	 */
	public String getErrorDescription()
	{
		// Used by HttpConnectionBase.execute in its retry log line; unlike getMessage, it ignores
		// any custom message.
		return getErrorDescription(_errorCode);
	}
}

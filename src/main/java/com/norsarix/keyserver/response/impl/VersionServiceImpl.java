/*
 * Asks the keyserver for its version details and returns them as a MapResponse. fetchVersion
 * builds a client from the configured external URL, proxy and HTTP settings, sends action
 * getversion with v=2 and an optional client type to /keyserver/keyserver, and then parseResponse
 * copies the reply into a map. Failures become error responses such as 99 or 666, except for a
 * low-memory check that throws before any request is made.
 */
package com.norsarix.keyserver.response.impl;

import com.norsarix.comm.KeyServerClient;
import com.norsarix.comm.http.HttpConnectionException;
import com.norsarix.comm.proxy.Proxy;
import com.norsarix.exception.PostxException;
import com.norsarix.envelope.config.EnvelopeConfigLoader;
import com.norsarix.keyverify.LocalEnvelopeRequest;
import com.norsarix.keyserver.response.MapResponse;
import com.norsarix.keyserver.response.VersionService;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import lombok.SneakyThrows;

import org.apache.log4j.Logger;

/**
 * Local request object to get the keyserver version information.
 */
public class VersionServiceImpl 
	extends LocalEnvelopeRequest 
	implements VersionService 
{
	private static final Logger logger = Logger.getLogger(VersionServiceImpl.class);

	private MapResponse parseResponse(KeyServerClient ksClient) 
	{
		logger.info("processResponse");
		short status;
		Map data = new HashMap();
		String message = null;
		// A missing status defaults to -1. Only 1, the success value, is rewritten to 0, and every
		// other value keeps the reply's message.
		status = (short) ksClient.getInt("status", -1);
		if (status != 1) 
		{
			message = ksClient.getString("message");
		}
		else
		{
			// the keyserver reports success as 1
			status = 0;
		}

		Set pNames = ksClient.getParameterNames();

		Iterator iter = pNames.iterator();
		while (iter.hasNext()) 
		{
			String pName = (String) iter.next();
			try 
			{
				// Every reply parameter, including status and message, is URL-decoded as UTF-8. A
				// parameter that fails is logged and left out, while the rest are still copied.
				data.put(pName,URLDecoder.decode(ksClient.getString(pName),"UTF-8"));
			}
			catch (Exception e) 
			{
				logger.warn(new StringBuffer().append("Failed to read parameter \"").append(pName).append("\"").toString(), e);
			}
		}
		return new MapResponseImpl(this, status, message, data);
	}
	
	/**
	 * Fetch the version information from the server
	 * @return The version
	 */
	@SneakyThrows
	public MapResponse fetchVersion() 
	{
		logger.info("getKeyserverVersion()");
		
		// This is thrown outside the try, so the IllegalStateException reaches the caller instead
		// of becoming an error response.
		if (maxMemoryReached())
		{
			throw new IllegalStateException("Insufficent memory to carry out request");
		}

		MapResponse response;

		try 
		{
			String appl = getEnvelopeConfig().getProperty("keyserver.externalurl");
			
			String url = EnvelopeConfigLoader.hostPortOf(appl);
			
			Map httpConfig = getHttpParameters();
			Proxy proxy = getProxy();

			KeyServerClient ksClient
				= new KeyServerClient(url, proxy, httpConfig, "/keyserver/keyserver");

			ksClient.addParameter("action", "getversion");
			ksClient.addParameter("v", "2");
			
			// add clienttype if set
			if (getClientType() != null)
			{
				ksClient.addParameter("ct", getClientType());
			}

			if (logger.isDebugEnabled()) 
			{
				logger.debug(
					new StringBuffer().append("Executing ").append(appl).append("/keyserver/keyserver").toString());
			}
			ksClient.sendRequest();
						
			if (logger.isDebugEnabled()) 
			{
				logger.debug(new StringBuffer().append("Returning Map(").append(ksClient).append(")").toString());
			}

			response = parseResponse(ksClient);

		} 
		catch (OutOfMemoryError memx) 
		{
			response =
				new MapResponseImpl(
					this,
					(short) 666,
					"Insufficient memory to carry out request");

		} 
		catch (HttpConnectionException e) {
			response = new MapResponseImpl(this, e);
		} 
		catch (PostxException px) 
		{			
			// A Postx error with a negative code that wraps an HttpConnectionException is reported
			// as that HTTP failure, and any other Postx error becomes status 99.
			if ((short) px.getErrorCode() < 0) 
			{
				// check if this comes from an http exception that can be caught
				Throwable pt = px.getCause();
				if (pt instanceof HttpConnectionException) 
				{
					return new MapResponseImpl(this, (HttpConnectionException) pt);
				}
			}

			// default behaviour
			response = new MapResponseImpl(this, (short) 99, px);
		} 
		catch (Exception e) 
		{
			// Anything else, including unchecked exceptions from the client, maps to status 99.
			response = new MapResponseImpl(this, (short) 99, e);
		}
		return response;
	}

	/**
	 * @see LocalRequest#start()
	 */
	public void start() 
	{
		logger.info("start()");
		// Only logs and delegates, since this class keeps no state of its own to reset.
		super.start();
	}
}

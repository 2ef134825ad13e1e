/*
 * Response that carries a parameter map next to the status, message or error forwarded to
 * BaseResponse.
 */
package com.norsarix.keyserver.response.impl;

import com.norsarix.comm.http.HttpConnectionException;
import com.norsarix.keyverify.BaseResponse;
import com.norsarix.keyverify.LocalRequest;
import com.norsarix.keyserver.response.MapResponse;

import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Generic version of Map Response, used by {@link VersionServiceImpl}
 */
public class MapResponseImpl 
	extends BaseResponse 
	implements MapResponse 
{
	private static final Logger logger = Logger.getLogger(MapResponseImpl.class);

	/**
	 * Starts empty, so the constructors that take no map give callers an empty map rather than
	 * null, while the four-argument constructor replaces it with whatever map is passed.
	 */
	private Map parameters = new HashMap();



	protected MapResponseImpl(LocalRequest req, HttpConnectionException httpex) 
	{
		super(req, httpex);
	}

	protected MapResponseImpl(
		LocalRequest req,
		short status,
		String message)
	{
		super(req, status, message);
	}

	public MapResponseImpl(LocalRequest req, short status, String message, Map pval)
	{
		super(req, status, message);
		// The caller's map is held as is and shared with the caller.
		this.parameters = pval;
	}
	
	public MapResponseImpl(LocalRequest req, short status, Throwable e) 
	{
		super(req, status, e);
	}

	/**
	 * @see MapResponse#getParameters()
	 */
	public Map getParameters() 
	{
		return parameters;
	}

}

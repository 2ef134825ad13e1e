/*
 * Result of a setinfo request. It holds only the status data kept by AbstractAccountStatus plus
 * the raw reply map, which is null when the request failed before any reply.
 */
package com.norsarix.keyserver.info.impl;

import com.norsarix.comm.http.HttpConnectionException;
import com.norsarix.keyverify.LocalRequest;
import com.norsarix.keyserver.info.KeyServerException;
import com.norsarix.keyserver.info.SetInfoResult;
import com.norsarix.keyserver.response.impl.AbstractAccountStatus;

import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Response object for set info request response
 *
 */
public class SetInfoResponse extends AbstractAccountStatus implements SetInfoResult
{
	private Map responseMap = null;
	
	/**
	 * Protected, so only code in this package or a subclass can build connection-failure
	 * responses.
	 */
	protected SetInfoResponse(LocalRequest request, HttpConnectionException conn_ex, Map params)
	{
		super(request, conn_ex);
		this.responseMap = params;
	}

	public SetInfoResponse(LocalRequest request, KeyServerException status_ex, Map params)
	{
		super(request, status_ex.getCode(), status_ex.getMessage());
		this.responseMap = params;
	}

	public SetInfoResponse(LocalRequest request, Map params)
	{
		super(request);
		this.responseMap = params;
	}

	/**
	 * Overload resolution picks this constructor for Exception arguments and the Throwable one
	 * below for errors. For example, an OutOfMemoryError with code 666 uses the Throwable
	 * constructor.
	 */
	public SetInfoResponse(LocalRequest request, short status_code, Exception ex, Map params)
	{
		super(request, status_code, ex);
		this.responseMap = params;
	}

	public SetInfoResponse(LocalRequest request, short status_code, Throwable t, Map params)
	{
		super(request, status_code, t);
		this.responseMap = params;
	}

	@Override
	protected Map getParameters()
    {
		return responseMap;
    }
	private static final Logger LOG3 = Logger.getLogger(new Object(){}.getClass().getEnclosingClass());

}

/*
 * Base response that answers the AccountStatus accessors from a parameter map that the subclass
 * supplies through getParameters. The constructors only forward the request to BaseResponse,
 * together with an exception or a status code and a message or cause. The URL and suspension
 * expiry are looked up in that map on every call, so they reflect whatever map the subclass
 * returns at the time.
 */
package com.norsarix.keyserver.response.impl;

import com.norsarix.comm.http.HttpConnectionException;
import com.norsarix.exception.PostxException;
import com.norsarix.keyverify.BaseResponse;
import com.norsarix.keyverify.LocalRequest;
import com.norsarix.envelope3.EnvelopeException;
import com.norsarix.keyserver.response.AccountStatus;

import java.util.Map;

public abstract class AbstractAccountStatus 
	extends BaseResponse
	implements AccountStatus 
{
	public void setExpiredDays(int expiredDays) {
		this.expiredDays = expiredDays;
	}

	public void setExpiredWarning(boolean expiredWarning) {
		this.expiredWarning = expiredWarning;
	}
	
	/**
	 * These flags stay false and -1 unless they are set after construction, as LoginServiceImpl
	 * does when the keyserver reports both values.
	 */
	private boolean expiredWarning   = false;
	private int     expiredDays      = -1;

	protected AbstractAccountStatus(LocalRequest req) {
		super(req);
	} 
	
	public AbstractAccountStatus(
			LocalRequest req, 
			com.norsarix.comm.http.HttpConnectionException httpex)
	{
		super(req,httpex);
	}

	public AbstractAccountStatus(LocalRequest req, PostxException pxex)
	{
		super(req, pxex);
	}

	public AbstractAccountStatus(LocalRequest req, EnvelopeException evx)
	{
		super(req, evx);
	}

	protected abstract Map getParameters();

	public AbstractAccountStatus(LocalRequest req, short status, String message)
	{
		super(req, status, message);
	}

	public AbstractAccountStatus(LocalRequest req, short status, Throwable e)
	{
		super(req, status, e);
	}

	public String getUrl() 
	{
		String url = null;
		Map details = getParameters();
		if  (details != null)
		{
			url = (String) details.get("url");
		}
		return url;
	}

	public long getSuspensionExpiry() 
	{
		// A missing map, a missing key or a non-numeric value such as "soon" all leave the result
		// at -1.
		long susExp = -1;
		try 
		{
			Map details = getParameters();
			if (details != null) 
			{
				String expiry = (String) details.get("suspensionExpiry");
				if (expiry != null)
				{
					susExp = Long.parseLong(expiry);
				}				
			}
		} 
		catch (NumberFormatException nfex) 
		{
			// not a number: no expiry
		}
		return susExp;
	}
}

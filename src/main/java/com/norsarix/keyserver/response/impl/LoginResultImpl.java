/*
 * Login result backed by the keyserver's reply map. getParameters returns that map, so the
 * inherited URL and suspension-expiry lookups read from it. The error constructors leave the map
 * null, and those lookups then fall back to null and -1.
 */
package com.norsarix.keyserver.response.impl;

import com.norsarix.exception.PostxException;
import com.norsarix.keyverify.LocalRequest;
import com.norsarix.envelope3.EnvelopeException;
import com.norsarix.keyserver.response.LoginResult;

import java.util.Map;

/**
 * @see LoginResult#getDetails()
 */
public class LoginResultImpl 
	extends AbstractAccountStatus 
	implements LoginResult 
{

	private Map details = null;

	public LoginResultImpl(LocalRequest request, PostxException pxex)
	{
		super(request, pxex);
	}

	public LoginResultImpl(LocalRequest request, EnvelopeException evx) 
	{
		super(request, evx);
	}

	public LoginResultImpl(LocalRequest request, Map details) 
	{
		super(request);
		this.details = details;

		// Needs a non-null map whose "status" is a short number, which parseLoginResponse always
		// writes; any other map makes construction throw.
		status = Short.parseShort((String) details.get("status"));
		message = (String) details.get("message");
	}

	public LoginResultImpl(LocalRequest request, short status, Exception e) 
	{
		super(request, status, e);
	}

	public LoginResultImpl(LocalRequest request, short status, String message) 
	{
		super(request, status, message);
	}

	protected final Map getParameters() 
	{
		return getDetails();
	}

	/**
	 * @see LoginResult#getDetails()
	 */
	public Map getDetails() 
	{
		return details;
	}
}

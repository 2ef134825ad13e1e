/*
 * Sends a getinfo GET request to the keyserver and turns the reply, or any failure, into a
 * MessageInfoResponse. Paging and sorting options are kept in fields where -1 or null means unset.
 * addParameters adds them to the request only when they are set, and start() clears them.
 */
package com.norsarix.keyserver.info.impl;

import com.norsarix.comm.http.HttpConnectionException;
import com.norsarix.exception.PostxException;
import com.norsarix.keyserver.info.GetInfoRequest;
import com.norsarix.keyserver.info.KeyServerException;
import com.norsarix.keyserver.info.MessageInformation;
import com.norsarix.util.StringConversion;

import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Used for get info request from keyserver.
 */
public class GetInfoRequestImpl extends AbstractKeyServerRequest implements GetInfoRequest
{	
	private int requestedCount = -1;
	private int maxCount = -1;
	private String sortBy = null;
    private Boolean ascending = null;

    /**
     * checkStatus runs first, so a reply that is not a success throws KeyServerException before
     * any recipient is parsed. The credential-expiry values are applied only when both keys are
     * present. A day count that cannot be parsed is logged and left at -1; for example, days "abc"
     * still applies the warning flag with days -1.
     */
    private MessageInformation buildResponse(Map params) throws KeyServerException
	{
		LOG2.info("processSuccessResponse");
		checkStatus(params);
		MessageInfoResponse msginfo = new MessageInfoResponse(this, params);
		if(params.get("credentials.expired.warning") != null && params.get("credentials.expired.days") != null)
		{
			boolean w = false;
			int d = -1;
			try
			{
				w = Boolean.parseBoolean(params.get("credentials.expired.warning").toString());
			}
			catch(NullPointerException np)
			{
				LOG2.error("Unable to load credentials expired info", np);
			}
			try
			{
				d = Integer.parseInt(params.get("credentials.expired.days").toString());
			}
			catch(NumberFormatException nf)
			{
				LOG2.error("Unable to load credentials expired info", nf);
			}
			msginfo.setExpiredWarning(w);
			msginfo.setExpiredDays(d);
		}
        return msginfo;
	}
	private static final Logger LOG2 = Logger.getLogger(new Object(){}.getClass().getEnclosingClass());
	/**
	 * sends get info request to the keyserver.
	 * @return keyserver response 
	 */
	@Override
	public MessageInformation getInfo()
	{
		// Never passes a checked exception to the caller: every failure becomes a response with a
		// status. params stays null when sendRequest fails, so such error responses carry no map.
		LOG2.info("getMessageInformation()");
		Map params = null;
		MessageInformation response;
		// send the request.
		try 
		{
            params = sendRequest("/keyserver/getinfo", "getinfo", false);
            if(LOG2.isDebugEnabled())
                LOG2.debug("Returning LocalMessageInformation(" + params + ")");
            response = buildResponse(params);
		}
		catch(PostxException ex)
		{
			// A negative PostxException code means no code was given. A connection-failure cause
			// gives a connection response, and anything else is reported as 99.
			short code = (short)ex.getErrorCode();
			if(code < 0)
			{
				Object obj = ex.getCause();
				if(obj instanceof HttpConnectionException)
					return new MessageInfoResponse(this, (HttpConnectionException)obj, params);
				code = 99;
			}
			// result code from keyserver
	        LOG2.error("Keyserver Exception - " + code, ex);
			response = new MessageInfoResponse(this, code, ex, params);
		}
		catch(HttpConnectionException ex)
		{
			response = new MessageInfoResponse(this, ex, params);
		}
	    catch(OutOfMemoryError ex)
	    {
	        // Running out of memory maps to code 666. Validation and status errors keep the
	        // KeyServerException's own code and message.
	        response = new MessageInfoResponse(this, (short)666, ex, params);
	    }
	    catch(KeyServerException ex)
	    {
	    	response = new MessageInfoResponse(this, ex, params);
	    }
		catch(Exception ex)
		{
	        response = new MessageInfoResponse(this, (short)99, ex, params);
		}
		return response;
	}
	
	@Override
	public void setRequestedCount(int sa)
	{
		this.requestedCount = sa;
	}
	@Override
	public void setSortBy(String sb)
	{
		this.sortBy = sb;
	}
	
	@Override
	protected void addParameters(Map params)
	{
		String tmp;
		if(null != (tmp = getMessageId()))
			params.put("m", tmp);
		// Zero is a valid value and is sent; only negative values are left out. For example,
		// setMaxCount(0) sends max=0, while setMaxCount(-1) sends nothing.
		if(requestedCount >= 0)
			params.put("sa", Integer.toString(requestedCount));
	    if(maxCount >= 0)
	        params.put("max", Integer.toString(maxCount));
		// sortBy is trimmed and sent only when it has contents. asc is sent as "true" or "false"
		// only after setAscending has been called.
		if(StringConversion.hasContents(sortBy))
			params.put("sb", sortBy.trim());
        if(ascending != null)
            params.put("asc", ascending.toString());
	}
	@Override
	public void setAscending(boolean z)
	{
		this.ascending = z;
	}
	@Override
	public void setMaxCount(int max)
	{
		this.maxCount = max;
	}
	
	@Override
	public void start()
	{
		super.start();
		this.requestedCount = -1;
		this.maxCount = -1;
		this.sortBy = null;
		this.ascending = null;
	}
}

/*
 * Sends a setinfo POST carrying a lock flag, a status message and an expiry date for chosen
 * recipients, and wraps the reply or any failure in a SetInfoResponse. addRecipient groups
 * recipients by message ID. addParameters turns these groups and the options into request
 * parameters when sendRequest calls it, and start() clears them all for reuse.
 */
package com.norsarix.keyserver.info.impl;

import com.norsarix.h.codec.Base642;
import com.norsarix.comm.http.HttpConnectionException;
import com.norsarix.exception.PostxException;
import com.norsarix.keyserver.info.KeyServerException;
import com.norsarix.keyserver.info.RecipientInfo;
import com.norsarix.keyserver.info.SetInfoRequest;
import com.norsarix.keyserver.info.SetInfoResult;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Used for set info request to keyserver. 
 */
public class SetInfoRequestImpl extends AbstractKeyServerRequest implements SetInfoRequest
{	
	private List recipients = new ArrayList();
	/**
	 * A null option is left out of the request; only its setter makes it non-null.
	 */
	private Boolean lockFlag = null;
	private String statusMessage = null;
	private Long expiryDate = null;
	// the recipients of the keyserver
	// message key is the message ID.
	private Map messageRecipients = new Hashtable();
	
	/**
	 * A null or empty collection gives the wildcard "*". Otherwise each entry is Base642-encoded
	 * and the results are joined with commas, so two entries give enc1,enc2 with no trailing
	 * comma.
	 */
	private String joinRecipients(Collection list)
	{
		if(list == null || list.size() == 0)
			return "*";
		StringBuffer sbrecipients = new StringBuffer(100);
		int i = 0;
		for(Iterator iter = list.iterator(); iter.hasNext(); ++i)
		{
			String key = (String)iter.next();
			if(i > 0)
				sbrecipients.append(',');
			sbrecipients.append(Base642.encodeString(key));
		}
		return sbrecipients.toString();
	}
	/**
	 * Works like the getinfo handling: checkStatus rejects a reply that is not a success, and the
	 * credential-expiry fields are applied only when both keys are present. A day count that
	 * cannot be parsed is left at -1.
	 */
	private SetInfoResponse buildResponse(Map params) throws KeyServerException
	{
        checkStatus(params);
		SetInfoResponse response = new SetInfoResponse(this, params);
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
				LOG4.error("Unable to load credentials expired info", np);
			}
			try
			{
				d = Integer.parseInt(params.get("credentials.expired.days").toString());
			}
			catch(NumberFormatException nf)
			{
				LOG4.error("Unable to load credentials expired info", nf);
			}
			response.setExpiredWarning(w);
			response.setExpiredDays(d);
		}
        return response;
	}
	private static final Logger LOG4 = Logger.getLogger(new Object(){}.getClass().getEnclosingClass());
	/**
	 * sends set info request to the keyserver.
	 * @return keyserver response 
	 */
	public SetInfoResult getInfo()
	{
		Map params = null;
		SetInfoResult response;
		// send the request.
		try 
		{
            String action = "setinfo";
            String url = "/keyserver/setinfo";
            // true means use a post instead of get
            params = sendRequest(url, action, true);
            if(LOG4.isDebugEnabled())
                LOG4.debug("Result (" + params + ")");
            response = buildResponse(params);
		}
		catch(PostxException ex)
		{
			// Uses the same mapping as getinfo: a negative code gives a connection response or 99,
			// running out of memory gives 666, a KeyServerException keeps its own code, and
			// anything else gives 99.
			short status = (short)ex.getErrorCode();
			if(status < 0)
			{
				Object obj = ex.getCause();
				if(obj instanceof HttpConnectionException)
					return new SetInfoResponse(this, (HttpConnectionException)obj, params);
				status = 99;
			}
			// result code from keyserver
	        LOG4.error("Keyserver Exception - " + status, ex);
			response = new SetInfoResponse(this, status, ex, params);
		}
	    catch(OutOfMemoryError ex)
	    {
	        response = new SetInfoResponse(this, (short)666, ex, params);
	    }
		catch(HttpConnectionException ex)
		{
			response = new SetInfoResponse(this, ex, params);
		}
	    catch(KeyServerException ex)
	    {
	    	response = new SetInfoResponse(this, ex, params);
	    }
		catch(Exception ex)
		{
	        response = new SetInfoResponse(this, (short)99, ex, params);
		}
		return response;
	}
	
	public void setExpiryDate(long value)
	{
		this.expiryDate = new Long(value);
	}
	/**
	 * Files the recipient's getTo under the msgId from its parameter map. If no sender is set, the
	 * from parameter of the first recipient added becomes the sender.
	 */
	public void addRecipient(RecipientInfo r)
	{
		Map recipient_params = r.getParameters();
		String messageId = (String)recipient_params.get("msgId");
		List<String> list = (List)messageRecipients.get(messageId); 
		if(list == null)
			messageRecipients.put(messageId, list = new ArrayList<String>());
		// sender missing.
		if(this.getSender() == null)
		{
			String sender = (String)recipient_params.get("from");
			this.setSender(sender);
		}
		list.add(r.getTo());
	}
	public void setStatusMessage(String value)
	{
		this.statusMessage = value;
	}
	
	@Override
	protected void addParameters(Map params)
	{
		if(this.lockFlag != null)
	        params.put("lk", this.lockFlag.toString());
		if(this.statusMessage != null)
	        params.put("sm", statusMessage);
		//  expiry date
	    if(this.expiryDate != null)
	        params.put("ed", "" + this.expiryDate.toString());
		String tmp;
		
		// The top-level m and r are sent only when the message ID was taken from an envelope. r is
		// the joined recipients list, or "*" when that list is empty.
		if(null != (tmp = getMessageId()))
		{
            // save the message ID
	        params.put("m", tmp);
	        params.put("r", joinRecipients(this.recipients));
		}
		// per message: "m.i" is the message ID, "r.i" its recipients
		int i = 1;
		// Groups are numbered from 1 in the Hashtable's iteration order, not in the order of the
		// addRecipient calls. For group i, r.i is put once for each of its recipients.
		for(Iterator iter = this.messageRecipients.entrySet().iterator(); iter.hasNext();)
		{
			Map.Entry entry = (Map.Entry)iter.next();
	        params.put("m." + i, entry.getKey());
	        Iterator iter1 = ((List)entry.getValue()).iterator();
	        while(iter1.hasNext())
		        params.put("r." + i, iter1.next());
	        ++i;
		}
	}
	public void setLocked(boolean value)
	{
		this.lockFlag = new Boolean(value);
	}
	
	/**
	 * Clears the collections in place instead of replacing them, after the parent's reset.
	 */
	@Override
	public void start()
	{
		super.start();
		this.recipients.clear();
		this.lockFlag = null;
		this.statusMessage = null;
		this.expiryDate = null;
		this.messageRecipients.clear();
	}
}

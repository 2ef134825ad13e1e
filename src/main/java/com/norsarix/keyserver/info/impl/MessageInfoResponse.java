/*
 * Holds the result of a getinfo request. The success constructor parses the keyserver's reply map
 * into recipient records, while the error constructors carry a status and leave the recipient list
 * empty. The raw map is kept for getParameters and can be null when the request never completed.
 */
package com.norsarix.keyserver.info.impl;

import com.norsarix.comm.http.HttpConnectionException;
import com.norsarix.keyverify.LocalRequest;
import com.norsarix.keyserver.info.KeyServerException;
import com.norsarix.keyserver.info.MessageInformation;
import com.norsarix.keyserver.info.RecipientInfo;
import com.norsarix.keyserver.response.impl.AbstractAccountStatus;
import com.norsarix.util.ParamUtil;
import com.norsarix.util.ParameterMap;
import com.norsarix.util.UrlCodec;

import java.util.ArrayList;
import java.util.Map;

public class MessageInfoResponse extends AbstractAccountStatus implements MessageInformation
{
	private String messageId = null;
	private int firstRecipient = -1;
	private int totalRecipients = -1;
	private ArrayList recipients;
	
	private Map responseMap = null;
	
	public MessageInfoResponse(LocalRequest request, HttpConnectionException conn_ex, Map params)
	{
		super(request, conn_ex);
		this.recipients = new ArrayList();
		this.responseMap = params;
	}
	public MessageInfoResponse(LocalRequest request, KeyServerException status_ex, Map params)
	{
		super(request, status_ex.getCode(), status_ex.getMessage());
		this.recipients = new ArrayList();
		this.responseMap = params;
	}
	/**
	 * Each recipient arrives as recip.1 to recip.N, where N is recipcount (default 0), and is
	 * parsed into its own ParameterMap. Example: recipcount 2 without totalrecip gives two records
	 * and a getRecipientCount of 2. firstrecip defaults to 1.
	 */
	public MessageInfoResponse(LocalRequest request, Map params)
	{
		super(request);
		this.recipients = new ArrayList();
		this.responseMap = params;
		
	    String s;
		// message ID
		if(null != (s = ParamUtil.getString(params, "msgId")))
			this.messageId = UrlCodec.decode(s, 641);
		
	    int count = ParamUtil.getInt(params, "recipcount", 0);
	    // create the recipient list.
	    for(int i = 1; i <= count; ++i)
	    {
	    	//  encoded recipient record
	    	Map map;
	        String r = ParamUtil.getString(params, "recip." + i);
	        map = new ParameterMap(r);
	        addRecipient(new RecipientInfoImpl(map));
	    }
	    // recipient offset & total recipients
	    this.firstRecipient = ParamUtil.getInt(params, "firstrecip", 1);
		this.totalRecipients = ParamUtil.getInt(params, "totalrecip", count);
	}
	
	public MessageInfoResponse(LocalRequest request, short status_code, Throwable t, Map params)
	{
		super(request, status_code, t);
		this.recipients = new ArrayList();
		this.responseMap = params;
	}
	/**
	 * Returns -1 for responses built by the error constructors, because only the success
	 * constructor sets it.
	 */
	@Override
	public int getRecipientCount()
	{
		return this.totalRecipients;
	}
	
	public void addRecipient(RecipientInfoImpl recip)
	{
		recipients.add(recip);
	}
	
	/**
	 * Returns a new array, so callers cannot change the stored list through it.
	 */
	@Override
	public RecipientInfo[] getRecipients()
	{
		return (RecipientInfo[])this.recipients.toArray(new RecipientInfo[0]);
	}
	
	@Override
	protected Map getParameters()
    {
		return responseMap;
    }
	/**
	 * Decodes the parent's url before returning it; null stays null.
	 */
	@Override
	public String getUrl()
	{
		String url = super.getUrl();
		return url != null ? UrlCodec.decode(url, 641) : null;
	}
}

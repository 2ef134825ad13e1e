/*
 * Builds and sends one authenticated keyserver HTTP request and returns the response map. A caller
 * sets the sender, a plain or hashed password and the request options. A subclass's request method
 * then calls sendRequest, which checks the credentials against any login session, puts together
 * the common parameters, asks the subclass's addParameters hook for its own, URL-encodes them onto
 * a KeyServerClient and sends it. checkStatus lets subclasses reject a reply that is not a
 * success, and start() clears all per-request state so the object can be reused.
 */
package com.norsarix.keyserver.info.impl;

import com.norsarix.h.codec.Base642;
import com.norsarix.comm.KeyServerClient;
import com.norsarix.comm.proxy.Proxy;
import com.norsarix.exception.PostxException;
import com.norsarix.envelope.config.EnvelopeConfigLoader;
import com.norsarix.keyverify.LocalLoginSessionRequest;
import com.norsarix.envelope3.EnvelopeException;
import com.norsarix.keyserver.info.KeyServerCredentials;
import com.norsarix.keyserver.info.KeyServerException;
import com.norsarix.envelope2.EnvelopeDecoder;
import com.norsarix.envelope2.MessageEnvelope;
import com.norsarix.util.InternetAddressUtil;
import com.norsarix.util.ParamUtil;
import com.norsarix.util.ParameterMap;
import com.norsarix.util.StringConversion;
import com.norsarix.util.UrlCodec;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.mail.internet.AddressException;

import org.apache.log4j.Logger;

/**
 * base class for keyserver requests.
 *
 */
public abstract class AbstractKeyServerRequest extends LocalLoginSessionRequest implements KeyServerCredentials
{
	private String messageId = null;
    private String sender = null;
    private MessageEnvelope envelope;
	
	// authentication
	protected byte[] passwordHash;
	/**
	 * The public setters allow at most one of passwordHash and plainPassword. Each setter throws
	 * with code 201 when the other is already set.
	 */
	protected String plainPassword;
	
	// this is for message info parsing
	// from Envelope
    private InputStream envelopeStream = null;
    private String encoding = "UTF-8";
    
    // keyserver host from the parsed envelope, else from the configured external url
    private String getKeyServerUrl() throws EnvelopeException
    {
 		// Uses the host from the envelope when sendRequest has parsed one. Otherwise it uses the
 		// host and port of the keyserver.externalurl configuration property.
 		Object config_url = envelope != null ? envelope.getKeyServerHost() : EnvelopeConfigLoader.hostPortOf(getEnvelopeConfig().getProperty("keyserver.externalurl"));
        return (String)config_url;
    }
    
    /**
     * Formats an address list. On AddressException the input is returned unchanged, so invalid
     * input is kept here rather than rejected.
     */
    private String formatAddress(String s)
    {
		try { s = InternetAddressUtil.formatAddressList(s, 0); }
		catch(AddressException ex) { /* keep the value as given */ }
	    return s;
    }
    
	/**
	 * The steps run in this order: memory check (665), envelope matching, credential resolution,
	 * clientType check (130), then building and sending. Any failure throws before a client is
	 * created.
	 */
	protected Map sendRequest(String path, String action, boolean isPost)
	throws PostxException, EnvelopeException, KeyServerException, UnsupportedEncodingException, com.norsarix.comm.http.HttpConnectionException
    {
		LOG.info(this.getClass().getName() + "getMessageInformation()");
		if(maxMemoryReached())
    	{
        	throw new KeyServerException("Insufficent memory to carry out request", (short)665);
    	}

    	// An envelope fills in a missing sender or message ID. A value that was set explicitly
    	// must equal the envelope's, or the call fails with 114. Example: setSender("a@x") with an
    	// envelope from "b@x" throws 114.
    	if(envelopeStream != null)
		{
		    // read the envelope and take the sender and message ID from it.
            envelope = EnvelopeDecoder.parseStream(envelopeStream, encoding);
		    String s = formatAddress(envelope.getFrom());
            if(this.sender == null)
		    	this.sender = s;
		    else if(!this.sender.equals(s))
        		throw new KeyServerException("Envelope sender, \"" + s + "\", doesn't match specified user name, \"" + this.sender + "\".", (short)114);
		    s = envelope.getMsgId();
            if(this.messageId == null)
            	this.messageId = s;
            else if(!this.messageId.equals(s))
            	throw new KeyServerException("Envelope message ID, \"" + s + "\", doesn't match specified message ID, \"" + this.messageId + "\".", (short)114);
        }
    	
		String postAction = getSender();
		// With a login session, a non-zero login status is thrown with its own code, a null sender
		// becomes the session user, a different sender fails with 105, and explicit passwords are
		// refused with 116. Without a session, a non-empty plain password or a hash is required
		// (116).
		if(hasLoginSession())
		{
			short status = getLoginStatus();
			if(status != 0)
			{
				throw new KeyServerException(getLoginStatusMessage(), status);
			}
			else if(postAction == null) // use the user name of the login session
			{
				postAction = getLoginSessionUser();
			}
			// Confirm sender value matches the login session user
			else if (!isSessionUser(postAction))
			{
	            throw new KeyServerException("Login session does not match Sender email", (short)105);
			}
			if(plainPassword != null || passwordHash != null) 
				throw new KeyServerException("password parameter can not be specified if login session is used", (short)116);
            // The session password is stored in plainPassword, so call start() before using this
            // object again with a login session. Otherwise the next call finds a password already
            // set and fails with 116.
            plainPassword = getLoginSessionPassword(); // use password from login session
		}
		else if(StringConversion.isEmpty(plainPassword) && passwordHash == null)
			throw new KeyServerException("password parameter must be provided and cannot be empty", (short)116);
		if(StringConversion.isEmpty(getClientType()))
			throw new KeyServerException("clientType parameter must be provided and cannot be empty", (short)130);
		// send the request
		String keyserver_url = getKeyServerUrl();
		Map keyserver_params = getHttpParameters();
		Proxy proxy_ = getProxy();
		KeyServerClient client = new KeyServerClient(keyserver_url, proxy_, keyserver_params, path);
		
		// Parameters collected in this map are URL-encoded below. The action and v parameters go
		// straight onto the client without encoding.
		Map params = new ParameterMap();
		client.addParameter("action", action);
		client.addParameter("v", apiVersion);
        params.put("ct", getClientType());
        String sid = (String)getSessionData("SessionId");
		if(StringConversion.hasContents(sid))
			client.setSessionID(sid);
		// A plain password takes precedence over the hash and is sent after a {plain} prefix.
		// Otherwise the hash is Base642-encoded and sent after {sha1}.
		if(this.plainPassword != null)
		    params.put("k", "{plain}" + this.plainPassword);
		else
			params.put("k", "{sha1}" + Base642.encodeBytesToString(this.passwordHash));
		// The subclass hook runs after ct and k are set, so it can replace them. se is put
		// afterwards, so it overrides any se the subclass sets.
		addParameters(params);             
        if(postAction != null)
            params.put("se", postAction);
        // add the parameters to the request 
        Iterator iter = params.entrySet().iterator();
        // Entries with a null key are skipped. A String value is added once, a List adds one
        // parameter per element under the same key, and values of any other type are dropped.
        while(iter.hasNext())
        {
        	Map.Entry entry = (Map.Entry)iter.next();
        	String key = (String)entry.getKey();
            if(key != null)
            {
            	Object value1 = entry.getValue();
            	if(value1 instanceof String)
            	{
            		client.addParameter(key, UrlCodec.encode((String)value1, 641));
            	}
            	else if(value1 instanceof List)
            	{
            		Iterator iter1 = ((List)value1).iterator();
            		while(iter1.hasNext())
            		{
            			client.addParameter(key, UrlCodec.encode((String)iter1.next(), 641));
            		}
            	}
            }
        }
        { if(LOG.isDebugEnabled()) {LOG.debug("Request " + this.getKeyServerUrl() + "://" + keyserver_url + path); }}

        // send the request.
        Map result = updateKeyServerResponse(client.sendRequest(isPost));
        { if(LOG.isDebugEnabled()) {LOG.debug("Returning LocalMessageInformation(" + client + ")"); }}
		return result;
	}
	protected abstract void addParameters(Map params);



	@Override
	public void setPasswordHash(byte[] hash)
	throws KeyServerException
	{
		if(this.plainPassword != null)
			throw new KeyServerException("Plain password is already specified", (short)201);
		this.passwordHash = hash;
	}
    protected String getMessageId()
    {
    	return this.messageId;
    }
	@Override
	public void setSender(String sender)
	{
		this.sender = formatAddress(sender);
	}
    private static final Logger LOG = Logger.getLogger(new Object(){}.getClass().getEnclosingClass());
    /**
     * Succeeds only when status is 1, and a missing status reads as -1. Otherwise it throws with
     * that status as the code and appends the decoded message when there is one. Example: status 7
     * with no message gives "Keyserver error 7".
     */
    protected void checkStatus(Map params) throws KeyServerException
    {
	    short status = (short)ParamUtil.getInt(params, "status", -1);
	    if(status != 1)
	    {
	        String tmp = ParamUtil.getString(params, "message");
	        if(tmp != null)
	        	tmp = UrlCodec.decode(tmp);
	        throw new KeyServerException("Keyserver error " + status + (tmp == null ? "" : (": " + tmp)), status);
	    }
	    // success!
    }
    
    protected String getSender()
    {
    	return this.sender;
    }
    /**
     * Sent as parameter v with every request. Because it is static and not final, changing it
     * affects all instances.
     */
    protected static String apiVersion = "2";
	@Override
	public void setPlainPassword(String plain_password) throws KeyServerException
	{
		if(this.passwordHash != null)
			throw new KeyServerException("SHA-1 password is already specified", (short)201);
		this.plainPassword = plain_password;
    }
	/**
	 * Resets every per-request field after the parent's reset. Subclasses call this first and then
	 * clear their own options.
	 */
	@Override
	public void start()
	{LOG.info("start()");
		super.start();
		this.messageId = null;
		this.sender = null;
		this.envelope = null;
		this.passwordHash = null;
		this.plainPassword = null;
	    this.envelopeStream = null;
	    this.encoding = "UTF-8";
	}
}

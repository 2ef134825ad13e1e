/*
 * Performs a keyserver login and turns the reply into a LoginResult. Callers set the user ID and
 * password after start(), because start() clears both, and then call login(). login() reformats
 * the ID, posts id, password and an optional client type to /keyserver/Login using the configured
 * host, proxy and HTTP settings, and passes the reply map to parseLoginResponse. Missing input, a
 * bad address, and envelope, Postx or I/O errors each become an error LoginResult rather than an
 * exception.
 */
package com.norsarix.keyserver.response.impl;

import com.norsarix.comm.KeyServerClient;
import com.norsarix.comm.proxy.Proxy;
import com.norsarix.exception.PostxException;
import com.norsarix.envelope.config.EnvelopeConfigLoader;
import com.norsarix.keyverify.LocalEnvelopeRequest;
import com.norsarix.envelope3.EnvelopeErrors;
import com.norsarix.envelope3.EnvelopeException;
import com.norsarix.keyserver.response.LoginResult;
import com.norsarix.keyserver.response.LoginService;
import com.norsarix.sec.CryptoManager;
import com.norsarix.util.InternetAddressUtil;
import com.norsarix.util.StringConversion;

import java.io.IOException;
import java.util.Map;

import javax.mail.internet.AddressException;

import org.apache.log4j.Logger;

public class LoginServiceImpl 
	extends LocalEnvelopeRequest 
	implements LoginService 
{
	private static final Logger logger = Logger.getLogger(LoginServiceImpl.class);

	/**
	 * These values are held between the setter calls and login(), and login() overwrites userId
	 * with its formatted address form.
	 */
	private String userId = null;
	private String password = null;

	/**
	 * Handle the response from the keyserver. Normalises the status, fills in
	 * the message, user and decrypted traffic key, and sets the credential
	 * expiry flags in the login result.
	 * @param data the response values
	 * @return the login result
	 */
	private LoginResult parseLoginResponse(Map data) 
	{
		// Calculate the final status
		short finalStatus;
		// With no "status", the result is 0 when "success" is true and 99 otherwise. A status of 1
		// means success and becomes 0, an unparseable value such as "ok" becomes -1, and any other
		// number such as 5 is kept as is.
		String status = (String) data.get("status");
		if (status == null) 
		{
			if (StringConversion.isTrue((String) data.get("success")))
			{
				finalStatus = 0;				
			}
			else 
			{
				finalStatus = 99;
			}
		} 
		else 
		{
			finalStatus = -1;
			try 
			{
				finalStatus = Short.parseShort(status);
				if (finalStatus == 1)
				{
					finalStatus = 0;
				}
			} 
			catch (NumberFormatException x) 
			{
				// status stays -1
			}
		}
		// Written back as text so that LoginResultImpl can parse it again.
		data.put("status", Short.toString(finalStatus));

		// Add a message if it does not already exist
		if (finalStatus != 0 && data.get("message") == null) 
		{
			String msg = (String) data.get("statusMsg");
			// The message comes first from an existing "message", then from "statusMsg", then from
			// the EnvelopeErrors table by index, and last falls back to "Error n". For example, -1
			// lies outside the table and gives "Error -1".
			if (StringConversion.isEmpty(msg))
			{
				if (finalStatus >= 0 && finalStatus < EnvelopeErrors.ERROR_MESSAGES.length) 
				{
					msg = EnvelopeErrors.ERROR_MESSAGES[finalStatus];
				}
				else 
				{
					msg = new StringBuffer().append("Error ").append(finalStatus).toString();
				}
			}
			
			data.put("message", msg);
		}

		// Add in the user name
		data.put("user", userId);

		// add in decrypted traffic key (if any)
		String trafficKey = (String) data.get("trafficKey");
		if (trafficKey != null) 
		{
			try 
			{ // decrypt the traffic key with the password				
				// The result of the ARC4 operation keyed with the login password is stored under
				// "password". Any failure leaves that entry out, and parsing carries on.
				data.put("password", CryptoManager.encrypt(StringConversion.stringToBytes(trafficKey),
					"ARC4", password, false, true));				
			} 
			catch (Exception e) 
			{
				// no decrypted traffic key is added
			}
		}

		LoginResultImpl result = new LoginResultImpl(this, data);
		
		// The flags are set only when both keys are present. An unparseable day count is logged
		// and leaves days at -1, while the warning is still applied.
		if (data.get("credentials.expired.warning") != null
				&& data.get("credentials.expired.days") != null) 
		{
			boolean warning = false;
			int days = -1;
			try 
			{
				warning = Boolean.parseBoolean(data.get("credentials.expired.warning").toString());
			} 
			catch (NullPointerException e) 
			{
				logger.error("Unable to load credentials expired info", e);
			}
			
			try 
			{
				days = Integer.parseInt(data.get("credentials.expired.days").toString());
			} 
			catch (NumberFormatException nfe) 
			{
				logger.error("Unable to load credentials expired info", nfe);
			}
			
			result.setExpiredWarning(warning);
			result.setExpiredDays(days);
		}
		
		return result;
	}

	/**
	 * @return LoginResult
	 */
	public LoginResult login() 
	{
		LoginResult result;
		if (userId == null) 
		{
			// The checks run in the order user ID, address format, password, so a missing ID
			// reports 200 even when the password is also missing.
			result = new LoginResultImpl(this, (short) 200,"User ID not specified");
			
		} 
		else 
		{
			try 
			{
				// format userId as an internet address.
				userId = InternetAddressUtil.formatAddressList(userId, 0);				
			} 
			// let the login result set the error function for the exception
			catch (AddressException ae) 
			{	
				// Returns at once, and userId keeps its unformatted value.
				return new LoginResultImpl(this, (short) 202, ae);
			}
			
			if (password == null) 
			{
				result = new LoginResultImpl(this,(short) 201,"Password not specified");
				
			} 
			else 
			{
				String appl = null;

				try 
				{
					// Get the values that we need from the configuration
					appl = getEnvelopeConfig().getProperty("keyserver.externalurl");
					String url = EnvelopeConfigLoader.hostPortOf(appl);
					Map httpConfig = getHttpParameters();
					Proxy proxy = getProxy();

					KeyServerClient ksClient 
						= new KeyServerClient(url, proxy, httpConfig, "/keyserver/Login");

					ksClient.addParameter("id", userId);
					ksClient.addParameter("password", password);
					
					// add clienttype
					if (getClientType() != null)
					{
						ksClient.addParameter("ct", getClientType());
					}
					

					// The raw reply goes through updateKeyServerResponse before it is parsed.
					Map nameVals = updateKeyServerResponse(ksClient.sendRequest());
					result = parseLoginResponse(nameVals);

				} 
				catch (EnvelopeException e) 
				{
					result = new LoginResultImpl(this, e);
					
				} 
				catch (PostxException px) 
				{
					// pass to error handler
					result = new LoginResultImpl(this, px);
					
				} 
				catch (IOException e) 
				{					
					// The message names the configured external URL, and it reads null if the
					// exception arose before appl was assigned.
					result = new LoginResultImpl(this, (short) 405,
							new StringBuffer().append("Unable to establish connection to ").append(appl).toString());
				}
			}
		} // end else

		return result;
	}

	public void setUserId(String id) 
	{
		userId = id;
	}

	public void setPassword(String pwd) 
	{
		password = pwd;
	}

	/**
	 * @see LocalRequest#start()
	 */
	public void start() 
	{
		// Clears the credentials after the base reset, so the setters must be called after start()
		// for login() to send them.
		super.start();
		this.userId = null;
		this.password = null;
	}
}

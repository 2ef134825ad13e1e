/*
 * Implements the application controller API by turning client requests into calls on an envelope
 * builder, an envelope opener, a config verifier and key server request objects. Every failure is
 * logged with its full stack trace through the application component, then rethrown or wrapped.
 * Outgoing mail is first assembled as a MIME message and then sealed into an envelope. Incoming
 * payloads are opened for a session user, with recursive retries driven by two byte counters held
 * on the instance. The public entry points reset those counters before each run, and the key
 * server methods each build a fresh request, attach a password hash, add the config and call
 * getInfo.
 */
package com.cisco.bce.applicationController;

import com.cisco.bce.activation.AndroidDataHandler;
import com.cisco.bce.h.CryptoMode;
import com.cisco.bce.envelope.AndroidEnvelopeBuilder;
import com.cisco.bce.mime2.AndroidMimeBodyPart;
import com.cisco.bce.mime2.AndroidMimeMessage;
import com.cisco.bce.model.Attachment;
import com.cisco.bce.model.SingleRecipient;
import com.cisco.bce.service.ServiceHost2;
import com.cisco.bce.session.ConfigHolder;
import com.cisco.bce.session.DefaultSessionListener;
import com.cisco.bce.g.CommonMethods;
import com.norsarix.keyserver.response.LoginResult;
import com.norsarix.keyserver.response.MapResponse;
import com.norsarix.keyserver.response.VersionService;
import com.norsarix.keyserver.response.impl.LoginServiceImpl;
import com.norsarix.keyserver.response.impl.VersionServiceImpl;
import com.norsarix.envelope.config.ClientConfigurer;
import com.norsarix.envelope.config.EnvelopeConfigLoader;
import com.norsarix.envelope.config.ClientInfo;
import com.norsarix.keyverify.KeyVerifier;
import com.norsarix.envelope3.EnvelopeContent;
import com.norsarix.envelope3.EnvelopeInfo;
import com.norsarix.envelope3.EnvelopeOpenerInput;
import com.norsarix.envelope.impl.EnvelopeOpener;
import com.norsarix.keyserver.info.GetInfoRequest;
import com.norsarix.keyserver.info.KeyServerException;
import com.norsarix.keyserver.info.MessageInformation;
import com.norsarix.keyserver.info.RecipientInfo;
import com.norsarix.keyserver.info.SetInfoResult;
import com.norsarix.keyserver.info.impl.AbstractKeyServerRequest;
import com.norsarix.keyserver.info.impl.GetInfoRequestImpl;
import com.norsarix.keyserver.info.impl.SetInfoRequestImpl;
import com.norsarix.envelope2.EnvelopeDecoder;
import com.norsarix.envelope2.MessageEnvelope;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;

import javax.activation.FileDataSource;
import javax.mail.Message;
import javax.mail.Multipart;
import javax.mail.Session;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.exception.ExceptionUtils;

public class MailController implements ApplicationControllerApi
{
	/**
	 * Number of retries fetchSuggestedRecipient has already made in the current sendRawData call;
	 * sendRawData sets it to 0 and retries stop once it reaches 3.
	 */
	private byte retryCount;
	/**
	 * Same retry count as retryCount, but for fetchRecipientRegistration; sendData sets it to 0
	 * before each run.
	 */
	private byte registrationRetryCount;
	
	/**
	 * Seals a prepared MIME message into an envelope through a freshly started builder, passing
	 * client type, sender, config, message and mobile address in that order. profile is not used
	 * here. Any failure, such as a message with no sender address, is logged and wrapped in
	 * NetworkException.
	 */
	private EnvelopeInfo buildEnvelope(MimeMessage message,String clientType,String profile,Map config,String mobileAddress) throws NetworkException
	{
		EnvelopeInfo envInfo = null;		
		ApplicationContext.getAppComponent().info(MailController.class.getName()+".getRegisteredPostXMessage");
		try 
		{
			AndroidEnvelopeBuilder envBuilder = new AndroidEnvelopeBuilder();			
			// authorize only sets the Sender header; JavaMail's MimeMessage.getFrom falls back to
			// Sender when From is absent, so that address becomes the envelope sender.
			String whoAmI = ((InternetAddress)message.getFrom()[0]).getAddress();
			System.out.println("Sender is: "+whoAmI);
			envBuilder.start();
			envBuilder.setClientType(clientType);
			envBuilder.setFrom(whoAmI);
			String telemetry = (String)config.get("plugin@edition");
			// When plugin@edition equals the name of CryptoMode.ENCRYPT, ignoring case, the
			// session id, traffic key and account id entries are removed from the caller's own map
			// before the builder sees it.
			if(telemetry != null && telemetry.equalsIgnoreCase(CryptoMode.ENCRYPT.name()))
			{
				config.remove("SessionId");
				config.remove("trafficKey");
				config.remove("accountid");
			}
			envBuilder.addEnvelopeConfig(config);
			envBuilder.setMimeMessage(message);
			envBuilder.setMobileAddress(mobileAddress);
			envInfo = envBuilder.build();
		} 
		catch (Exception e) 
		{
			ApplicationContext.getAppComponent().onMessage(MailController.class.getName()+".getRegisteredPostXMessage: "+ExceptionUtils.getFullStackTrace(e));
			throw new NetworkException(e);
		}
		return envInfo;
	}

	/**
	 * Opens the payload for sessionId and retries by recursion on NumberFormatException. Starting
	 * from the 0 set by sendData, the counter goes 0→1→2→3 over three retries, and the fourth
	 * failure is rethrown, so there are at most four attempts. Any other exception is logged and
	 * rethrown unchanged.
	 */
	private EnvelopeContent fetchRecipientRegistration(String sessionId,byte[] payload,Map config)
	{
		EnvelopeContent env = null;
		try
		{
			env = createRecipientEnvelope(sessionId,payload,config);
		}
		catch (NumberFormatException n)
		{
			ApplicationContext.getAppComponent().onMessage(getClass().getName()+".getSuggestedRecipient: Connection attempt: "+registrationRetryCount);
			if(registrationRetryCount < 3)
			{
				registrationRetryCount++;
				env = fetchRecipientRegistration(sessionId, payload, config);
			}
			else
			{
				// The rethrow happens in the innermost call; each outer call made its recursive
				// call inside its catch block, so the exception passes straight up through them.
				throw n;
			}
		}
		catch (Exception e)
		{
			ApplicationContext.getAppComponent().onMessage(this.getClass().getName()+".checkRecipientRegistration: "+ExceptionUtils.getFullStackTrace(e));
			throw e;
		}
		return env;
	}
	
	/**
	 * Single open attempt with sessionId as session user and a null password; config entries are
	 * added only when config is non-null.
	 */
	private EnvelopeContent createRecipientEnvelope(String sessionId,byte[] payLoad,Map config)
	{
		EnvelopeOpenerInput envOpener = new EnvelopeOpener();
		envOpener.start();
		envOpener.setSessionUser(sessionId);
		envOpener.setPassword(null);
		if (config != null)
			envOpener.addEnvelopeConfig(config);
		envOpener.setPayload(payLoad);

		return envOpener.open();
	}

	/**
	 * Same retry scheme as fetchRecipientRegistration, driven by retryCount, which sendRawData
	 * resets: up to four attempts in all, and other exceptions are logged and rethrown as they
	 * are.
	 */
	private EnvelopeContent fetchSuggestedRecipient(byte[] payload,Map config)
	{
		EnvelopeContent env = null;
		try
		{
			 env = resolveSuggestedRecipient(payload,config);
		}
		catch (NumberFormatException n)
		{
			ApplicationContext.getAppComponent().onMessage(getClass().getName()+".getSuggestedRecipient: Connection attempt: "+retryCount);
			if(retryCount < 3)
			{
				retryCount++;
				env = fetchSuggestedRecipient(payload, config);
			}
			else
			{
				throw n;
			}
		}
		catch (Exception e)
		{
			ApplicationContext.getAppComponent().onMessage(this.getClass().getName()+".getSuggestedRecipient: "+ExceptionUtils.getFullStackTrace(e));
			throw e;
		}
		return env;
	}
	
	// Opens the envelope without a recipient; if no creation date comes back, retries with the first suggested recipient
	private EnvelopeContent resolveSuggestedRecipient(byte[] payLoad,Map config)
	{
		EnvelopeContent env = null;
		EnvelopeOpenerInput envOpener = new EnvelopeOpener();
		envOpener.start();
		// The first open uses an empty session user with full parsing rather than parse-only, so
		// the parameters and recipient list are available to the check below.
		envOpener.setSessionUser("");
		envOpener.setPassword(null);
		envOpener.setParsedOnly(false);
		if (config != null)
			envOpener.addEnvelopeConfig(config);
		envOpener.setPayload(payLoad);

		env = envOpener.open();
		Map map = env.getParameters();
		String registrationDate =null;
		if(map != null){
		 registrationDate = (String)map.get("createDateEpoch");
		}
		// A missing parameter map or a missing createDateEpoch entry triggers a second open as
		// recipients[0] with the same config and payload. If the envelope lists no recipients, the
		// first result is returned as it is.
		if(map == null || registrationDate== null){
			String[] recipients = env.getRecipients();
			if(recipients != null && recipients.length > 0){
				envOpener = new EnvelopeOpener();
				envOpener.start();
				envOpener.setSessionUser(recipients[0]);
				envOpener.setPassword(null);
				envOpener.setParsedOnly(false);
				if (config != null)
					envOpener.addEnvelopeConfig(config);
				envOpener.setPayload(payLoad);

				env = envOpener.open();
			}
		}
				
		return env;
	}
	
	/**
	 * Verifies the client config file and returns its client info. Before starting the verifier it
	 * gives the process-wide ConfigHolder a fresh listener and flag 0, as fetchStatus also does.
	 * Any failure is logged and replaced by a ServiceException that carries no cause.
	 */
	@Override
	public ClientInfo createSession(String sessionId,String clientType,String envPath) throws ServiceException
	{
		ClientInfo configHolder = null;
		
		ApplicationContext.getAppComponent().info(MailController.class.getName()+".verifyConfigFileSigning");
		try
		{
			DefaultSessionListener cm = new DefaultSessionListener();
			ClientConfigurer client = new KeyVerifier();
			ConfigHolder.getInstance().setListener(cm);
			ConfigHolder.getInstance().setFlag(0);
			envPath = CommonMethods.replaceAll(envPath,"file:///","");
			client.start();
			client.setClientType(clientType);
			client.setClientName(sessionId);
			client.setEnvelopeConfigFile(envPath);
			
			configHolder = client.getClientInfo();
			
		}catch(Exception e)
		{
			ApplicationContext.getAppComponent().onMessage(MailController.class.getName()+".verifyConfigFileSigning: "+ExceptionUtils.getFullStackTrace(e));
			throw new ServiceException();
		}
		return configHolder;
	}

	/**
	 * Builds a MIME message from the parameters and hands it to buildEnvelope. to, cc and bcc must
	 * be non-null because isEmpty is called on them directly, and their elements must be
	 * SingleRecipient objects whose toString parses as an address. attachments may be null. Runs
	 * synchronized on this controller.
	 */
	@Override
	public synchronized EnvelopeInfo authorize(String subject,String content,String fromAddress,List to,List cc,List bcc,List attachments,String clientType,String profile,Map config,String mobileAddress) throws NetworkException
	{
		ApplicationContext.getAppComponent().info(MailController.class.getName()+".sendMail "+fromAddress+"Send Mail");

		try 
		{
			// Session.getDefaultInstance returns the shared default JavaMail session, so these
			// empty properties only take effect on the first call in the process.
			MimeMessage mimeMessage = new AndroidMimeMessage(Session.getDefaultInstance(new Properties()));
			// Initialize the mime message
			
			mimeMessage.setSender(new InternetAddress(fromAddress));
			mimeMessage.setSubject(subject);

			// A single recipient goes through setRecipient and several through setRecipients; both
			// replace any existing list of that type, and an empty list leaves the header unset.
			if (!to.isEmpty() )
			{
				InternetAddress [] recipientAddress = null;
				if(to.size()>1)
				{
					recipientAddress = new InternetAddress [to.size() ];
					for(int j = 0;j<to.size();j++)
					{
						recipientAddress[j] = new InternetAddress(((SingleRecipient)to.get(j)).toString());
					}
					mimeMessage.setRecipients(Message.RecipientType.TO,recipientAddress);
				}	else
				{
					mimeMessage.setRecipient(Message.RecipientType.TO, new InternetAddress(((SingleRecipient)to.get(0)).toString()));
				}

			}   
			if (!cc.isEmpty())
			{
				InternetAddress [] recipientCCAddress = null;
				if(cc.size()>1)
				{
					recipientCCAddress = new InternetAddress [cc.size() ];
					for(int j = 0;j<cc.size();j++)
					{
						recipientCCAddress[j] = new InternetAddress(((SingleRecipient)cc.get(j)).toString());
					}
					mimeMessage.setRecipients(Message.RecipientType.CC,recipientCCAddress);
				}else
				{
					mimeMessage.setRecipient(Message.RecipientType.CC, new InternetAddress(((SingleRecipient)cc.get(0)).toString()));
				}

			}   
			if (!bcc.isEmpty())
			{
				InternetAddress [] recipientBCCAddress = null;
				if(bcc.size()>1)
				{
					recipientBCCAddress = new InternetAddress [bcc.size() ];
					for(int j = 0;j<bcc.size();j++)
					{
						recipientBCCAddress[j] = new InternetAddress(((SingleRecipient)bcc.get(j)).toString());
					}
					mimeMessage.setRecipients(Message.RecipientType.BCC,recipientBCCAddress);
				}else
				{
					mimeMessage.setRecipient(Message.RecipientType.BCC, new InternetAddress(((SingleRecipient)bcc.get(0)).toString()));
				}				
			}   

			// With attachments, the text becomes the first body part in UTF-16 and each attachment
			// with a non-blank path adds one part. Blank paths are skipped, so the multipart may
			// end up holding only the text part.
			if(attachments != null && !attachments.isEmpty() )
			{
				Multipart mp = new MimeMultipart();
				AndroidMimeBodyPart bodyPart = new AndroidMimeBodyPart();
				bodyPart.setText(content,"UTF-16"); 
				mp.addBodyPart(bodyPart);
				for(Iterator i=attachments.iterator();i.hasNext();)
				{
					Attachment atachmntObj = (Attachment)i.next();
					if (StringUtils.isNotBlank(atachmntObj.getFilePath()))
					{
						bodyPart=new AndroidMimeBodyPart();
						FileDataSource fileDataSource = new FileDataSource(atachmntObj.getFilePath());
						bodyPart.setDataHandler(new AndroidDataHandler(fileDataSource));
						// FileDataSource.getName gives the last element of the path, so
						// "/sdcard/a.pdf" is attached as "a.pdf".
						bodyPart.setFileName(fileDataSource.getName());
						mp.addBodyPart(bodyPart);
					}
				}										         
				mimeMessage.setContent(mp);
				// The charset parameter is appended to the multipart type, giving something like
				// "multipart/mixed; boundary=...;charset=UTF-16".
				mimeMessage.setHeader("Content-Type", mp.getContentType() + ";charset=UTF-16");				
			}
			else
			{
				// Without attachments the body is a single UTF-16 text part, and the header is set
				// explicitly to match.
				mimeMessage.setText(content,"UTF-16");
				mimeMessage.setHeader("Content-Type", "text/plain;charset=UTF-16");
			}
		
			return buildEnvelope(mimeMessage, clientType, profile, config, mobileAddress);					

		} catch(Exception e) 
		{
			ApplicationContext.getAppComponent().onMessage(MailController.class.getName()+".sendMail: "+ExceptionUtils.getFullStackTrace(e));
			throw new NetworkException(e);
		}
	}

	
	/**
	 * Opens the payload with sessionId as session user, passing from as the opener's password.
	 * Runs synchronized on this controller, and any failure is logged and wrapped in
	 * ServiceException with its cause.
	 */
	@Override
	public synchronized EnvelopeContent uploadData(String sessionId,String from,byte[] payload,Map config) throws ServiceException
	{
		EnvelopeContent env = null;
		ApplicationContext.getAppComponent().info(MailController.class.getName()+".decryptEnvelope "+sessionId+"decrypted message");
		try
		{			
			EnvelopeOpenerInput envOpener = new EnvelopeOpener();
			envOpener.start();
			envOpener.setSessionUser(sessionId);
			envOpener.setPassword(from);
			if(config != null)
				envOpener.addEnvelopeConfig(config);
			envOpener.setPayload(payload);
			env = envOpener.open();
			return env;

		}
		catch(Exception e)
		{
			
			ApplicationContext.getAppComponent().onMessage(MailController.class.getName()+".decryptEnvelope: "+ExceptionUtils.getFullStackTrace(e));
			throw new ServiceException(e);
		}
	}
	
	@Override
	public EnvelopeContent sendData(String sessionId, byte[] payload,Map config)
	{
		// The counter is an instance field, so it must be reset here for each call to get its full
		// three retries.
		registrationRetryCount = 0;
		return fetchRecipientRegistration(sessionId, payload, config);
	}

	@Override
	public EnvelopeContent sendRawData(byte[] payload,Map envConfig)
	{
		// Resets the counter read by fetchSuggestedRecipient so each call starts with three
		// retries.
		retryCount = 0;
		return fetchSuggestedRecipient(payload, envConfig);
	}
	
	//check for key server version
	@Override
	public MapResponse fetchStatus(String clientType,Map config) throws ServiceException 
	{
		// Throwable is caught, so errors as well as exceptions end as a ServiceException without
		// cause once they are logged.
		MapResponse mapResponse = null;
		ApplicationContext.getAppComponent().info(MailController.class.getName()+".getKeyServerVersion");
		try
		{
			
			DefaultSessionListener cm = new DefaultSessionListener();
			VersionService versionServiceImpl = new VersionServiceImpl();
			ConfigHolder.getInstance().setListener(cm);
			ConfigHolder.getInstance().setFlag(0);
			versionServiceImpl.start();
			versionServiceImpl.setClientType(clientType);
			versionServiceImpl.addEnvelopeConfig(config);
			mapResponse = versionServiceImpl.fetchVersion();

		}
		catch(Throwable e)
		{
			ApplicationContext.getAppComponent().onMessage(MailController.class.getName()+".getKeyServerVersion: "+ExceptionUtils.getFullStackTrace(e));
			throw new ServiceException();
		}

		return mapResponse;
	}
	
	
	@Override
	public LoginResult fetchResult(String username,String password,String clientType,Map config)
	{
		// Failures are logged but not thrown, so a null result means the login failed or threw;
		// callers must check for null.
		LoginResult authResponse = null;
		try{
			LoginServiceImpl loginService = new LoginServiceImpl();
			loginService.start();
            loginService.setClientType(clientType);
			loginService.setUserId(username.toLowerCase(Locale.US));
			loginService.setPassword(password);
			loginService.addEnvelopeConfig(config);
			authResponse = loginService.login();
		
		}catch (Exception e)
		{
			ApplicationContext.getAppComponent().onMessage(MailController.class.getName()+".authenticateUser: "+ExceptionUtils.getFullStackTrace(e));
		}

		return authResponse;
	}	



	@Override
	public MessageInformation fetchReport(String username, String password,
			int flag, int threshold, String clientType, Map config,
			String sortBy, boolean sortOrder) throws StorageException {
		// The password is sent as the SHA-1 digest of its UTF-8 bytes; the plain password is used
		// only if the platform lacks SHA-1. flag is sent as the requested count and threshold as
		// the maximum count. Other failures are wrapped in StorageException.
		MessageInformation info = null;
		try
		{
			GetInfoRequest getInfoRequest = new GetInfoRequestImpl();
			getInfoRequest.start();
			getInfoRequest.setClientType(clientType);
			getInfoRequest.setSender(username);

			try
			{
				getInfoRequest.setPasswordHash(MessageDigest.getInstance("SHA-1").digest(password.getBytes("UTF-8")));
			}
			catch (NoSuchAlgorithmException e)
			{
				ApplicationContext.getAppComponent().warn(ServiceHost2.class.getName()+".syncSentMessages: "+ExceptionUtils.getFullStackTrace(e));
				getInfoRequest.setPlainPassword(password);
			}

			getInfoRequest.addEnvelopeConfig(config);
			getInfoRequest.setRequestedCount(flag);
			getInfoRequest.setMaxCount(threshold);
			getInfoRequest.setSortBy(sortBy);
			getInfoRequest.setAscending(sortOrder);
			info = getInfoRequest.getInfo();
		}
		catch (Exception e)
		{
			ApplicationContext.getAppComponent().onMessage(ServiceHost2.class.getName()+".syncSentMessages: "+ExceptionUtils.getFullStackTrace(e));
			throw new StorageException(e);
		}
		return info;
	}

	

	@Override
	public MessageInformation fetchReportDetails(String messageId,
			String username, String password, String host, String clientType, Map config) {
		// Looks up one message by id on the given key server host. Any exception, checked or not,
		// is logged and rethrown through sneakyThrow without wrapping.
		MessageInformation messageDetail = null;
		try 
		{
			GetInfoRequestImpl impl = new GetInfoRequestImpl();
			impl.start();
			impl.setClientType(clientType);
			
			Hashtable envInfo = new Hashtable();
			envInfo.put("from",username);
			envInfo.put("keyserverhost"	, EnvelopeConfigLoader.hostPortOf(host));
			
			MessageEnvelope envelope = new MessageEnvelope(messageId, null, null, null, envInfo);
		
			// The request's private envelope field, declared in AbstractKeyServerRequest, is
			// written by reflection after start(). It carries the message id, the sender and the
			// host. If that field is renamed, getDeclaredField throws NoSuchFieldException, which
			// reaches the caller unchanged.
			Field field = AbstractKeyServerRequest.class.getDeclaredField("envelope");
			field.setAccessible(true);
			field.set(impl, envelope);
			
			
			impl.setSender(username);
			try 
			{
				impl.setPasswordHash(MessageDigest.getInstance("SHA-1").digest(password.getBytes("UTF-8")));
			} 
			catch (NoSuchAlgorithmException e) 
			{
				ApplicationContext.getAppComponent().warn(MailController.class.getName()+".getMessageDetails: "+ExceptionUtils.getFullStackTrace(e));
				impl.setPlainPassword(password);
			}
			impl.addEnvelopeConfig(config);
			messageDetail = impl.getInfo();
		}
		catch (Exception e) 
		{
			ApplicationContext.getAppComponent().onMessage(MailController.class.getName()+".getMessageDetails: "+ExceptionUtils.getFullStackTrace(e));
			throw sneakyThrow(e);
		}

		return messageDetail;
	}

	@Override
	public SetInfoResult fetchReportList(long date, String username,String password, String reference,List liRecipients,String clientType,Map config) 
	{
		// Sets an expiry date for the listed recipients of a message, using the same hashing and
		// password fallback as fetchReport; a null recipient list adds none, and reference is not
		// used.
		SetInfoResult result = null;
		try 
		{
			ApplicationContext.getAppComponent().info(MailController.class.getName()+".setExpiryForMessage "+username+" setExpiryForMessage");
			SetInfoRequestImpl impl = new SetInfoRequestImpl();
			impl.start();
			impl.setClientType(clientType);
			impl.setSender(username);

			try 
			{
				impl.setPasswordHash(MessageDigest.getInstance("SHA-1").digest(password.getBytes("UTF-8")));
			} 
			catch (NoSuchAlgorithmException e) 
			{
				ApplicationContext.getAppComponent().warn(MailController.class.getName()+".setExpiryForMessage: "+ExceptionUtils.getFullStackTrace(e));
				impl.setPlainPassword(password);
			}
			
			if(null != liRecipients)
			for (Iterator iterator = liRecipients.iterator(); iterator.hasNext();) 
			{
				impl.addRecipient((RecipientInfo)iterator.next());
			}
			// A date of 0 is sent as -1L, and any other value, including negative ones, is passed
			// through unchanged.
			if(date == 0)
            	impl.setExpiryDate(-1L);
			else
				impl.setExpiryDate(date);

			impl.addEnvelopeConfig(config);
		
			result = impl.getInfo();
		}
		catch (Exception e) 
		{
			ApplicationContext.getAppComponent().onMessage(MailController.class.getName()+".setExpiryForMessage: "+ExceptionUtils.getFullStackTrace(e));
			// An exception with a null message is replaced by a generic one carrying a readable
			// text, so that a message always reaches the caller; the original is kept only in the
			// log.
			if(e.getMessage() == null)
			{
				throw sneakyThrow(new Exception("An error occured during locking/unlocking of email."));					
			}
			else
				throw sneakyThrow(e);
		}

		return result;
	}

	@Override
	public SetInfoResult fetchReportListFiltered(boolean isLocked,String username, String password, String reference, List liRecipients,String sortBy,String clientType,Map config) throws KeyServerException, UnsupportedEncodingException 
	{
		// Sends a lock or unlock request for the listed recipients, with sortBy passed as the
		// status message. Exceptions are logged and rethrown unchanged.
		SetInfoResult result = null;

		try 
		{
			if (isLocked) 
			{
				ApplicationContext.getAppComponent().info(MailController.class.getName()+".lockUnlockMessage "+username+"Lock Message");
			} 
			else 
			{
				ApplicationContext.getAppComponent().info(MailController.class.getName()+".lockUnlockMessage "+username+"Unlock Message");
			}

			SetInfoRequestImpl impl = new SetInfoRequestImpl();
			impl.start();
			impl.setClientType(clientType);
			impl.setSender(username);
			
			try 
			{
				impl.setPasswordHash(MessageDigest.getInstance("SHA-1").digest(
						password.getBytes("UTF-8")));
			}
			catch (NoSuchAlgorithmException e) 
			{
				ApplicationContext.getAppComponent().warn(MailController.class.getName()+".lockUnlockMessage: "+ExceptionUtils.getFullStackTrace(e));
				impl.setPlainPassword(password);
			}

			if(null != liRecipients)
			for (Iterator iterator = liRecipients.iterator(); iterator.hasNext();) 
			{
				impl.addRecipient((RecipientInfo)iterator.next());
			}
			impl.setLocked(isLocked);
			impl.setStatusMessage(sortBy);
			impl.addEnvelopeConfig(config);
			result = impl.getInfo();
		}
		catch (Exception e) 
		{
			ApplicationContext.getAppComponent().onMessage(MailController.class.getName()+".lockUnlockMessage: "+ExceptionUtils.getFullStackTrace(e));
			throw e;
		}
		return result;
	}


	@Override
	public boolean verifyData(byte[] payload,Map config) throws AuthException, IOException
	{
		// Returns true when the payload parses as an envelope with no key server host, and false
		// when it names one. A null parse raises AuthException, which the catch below wraps in
		// another AuthException, so every failure leaves as AuthException.
		boolean valid = true;
		BufferedReader br=null;
		try
		{
			MessageEnvelope env = EnvelopeDecoder.parseBytes(payload, "UTF-8");
			if (env == null)
			{
				throw new AuthException("Payload wasn't generated");
			}
			if (env != null && env.getKeyServerHost() != null)
			{
				valid= false;
			}
		}
		catch (Exception e)
		{
			ApplicationContext.getAppComponent().onMessage(MailController.class.getName()+".isOfflineEnvelope: "+ExceptionUtils.getFullStackTrace(e));
			throw new AuthException(e);
		}
		finally
		{
			if(null!=br)
			{
				br.close();
			}
		}
		return valid;
	}

	// Rethrows any throwable unchanged without declaring it
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
	{
		// Because T is erased, the cast performs no check at run time and the throwable is thrown
		// as it is, checked or not. The RuntimeException return type only lets callers write throw
		// sneakyThrow(e), so that branch visibly ends there.
		throw (T) thrown;
	}
}

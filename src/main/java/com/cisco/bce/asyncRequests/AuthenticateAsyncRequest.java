/*
 * Authenticates a user against the server given in the request. It builds parameters from the
 * stored config preferences, calls the controller's fetchResult, and turns the result code into
 * retries and a message token on the Request returned in the bundle. On success, it caches
 * authentication and saves the session id and traffic key into those preferences.
 * buildAuthenticateBundle assembles such a request from message fields and packs it as a
 * Parcelable Bundle.
 */
package com.cisco.bce.asyncRequests;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.cisco.bce.R;
import com.cisco.bce.applicationController.ApplicationContext;
import com.cisco.bce.applicationController.ApplicationControllerApi;
import com.cisco.bce.holder.ValueHolder;
import com.cisco.bce.model.AndroidEnvelopeContent;
import com.cisco.bce.model.AndroidEnvelopeCover;
import com.cisco.bce.model.Auth;
import com.cisco.bce.model.Request;
import com.cisco.bce.model.SecureMailBody;
import com.cisco.bce.resources.StringResources;
import com.cisco.bce.service.RequestStatus;
import com.cisco.bce.service.ServiceBridge;
import com.cisco.bce.service.ServiceHost2;
import com.cisco.bce.h.EncryptionPrefs;
import com.norsarix.envelope3.EnvelopeErrors;
import com.norsarix.keyserver.response.LoginResult;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.exception.ExceptionUtils;

public class AuthenticateAsyncRequest extends SdkAsyncRequest {
	public static final Parcelable.Creator CREATOR = new com.cisco.bce.asyncRequests.AuthenticateAsyncRequestCreator();

	private Auth auth;
	
	private Request request;
	
	private AndroidEnvelopeCover cover;
	
	private AndroidEnvelopeContent content;
	
	private String sessionId;

	public AuthenticateAsyncRequest() {

	}
	
	/**
	 * The read order must match writeToParcel: auth, request, cover, content, sessionId.
	 */
	public AuthenticateAsyncRequest(Parcel in) {
		auth = (Auth) in.readParcelable(Auth.class.getClassLoader());
		request = (Request) in
				.readParcelable(Request.class.getClassLoader());
		cover = (AndroidEnvelopeCover) in.readParcelable(AndroidEnvelopeCover.class.getClassLoader());
		content  = (AndroidEnvelopeContent)in.readParcelable(AndroidEnvelopeContent.class.getClassLoader());

		sessionId = in.readString();
	}

	@Override
	public Request getRequest() {
		return request;
	}

	public void setContent(AndroidEnvelopeContent content) {
		this.content = content;
	}

	public void setCover(AndroidEnvelopeCover cover) {
		this.cover = cover;
	}

	public void setAuth(Auth auth) {
		this.auth = auth;
	}

	@Override
	public void setRequest(Request request) {
		this.request = request;
	}


	@Override
	public void execute(ServiceBridge componentContext,
			ServiceHost2 serviceHost, ValueHolder holder, byte[] data, Bundle b) {
	
		Auth authImpl = auth != null ? auth : new Auth();
		Request requestImpl = request != null ? request : new Request();
	
		String username = authImpl.getUsername();
		String password = authImpl.getPassword();
		// Here the request's host is the server to log in to, its path names the preferences file,
		// and its query is the topic used for the secure URL and the cache key.
		String server = requestImpl.getHost();
		String storeFileName = requestImpl.getPath();
		String topic = requestImpl.getQuery();

		try {
			EncryptionPrefs converter = new EncryptionPrefs(serviceHost.getServices().getStorage());
			
			SharedPreferences prefs = serviceHost.getServices().getPreferences(storeFileName);
			
			
			Map<String,String> settings = converter.buildRequestParams(prefs);

			//
			// Only an https secure URL is kept; otherwise an https URL
			// on the topic host is used.
			//
			if (settings.containsKey("external.secure.url")) {
				Object secureUrl = settings.get("external.secure.url");
				
				if (secureUrl != null &&
						!secureUrl.toString().startsWith("https://")) {
					settings.remove("external.secure.url");
				}
			}

			if (!settings.containsKey("external.secure.url")) {
				settings.put("external.secure.url",
						"https://" + topic);
			}

			LoginResult result = serviceHost.getController().fetchResult(username, password,
					server, settings);
			// No result leaves code -1, which is stored as retries.
			short code = -1;
			if (result != null) {
				code = result.getCode();
				requestImpl.setPayload(result.getUrl());
			}

			requestImpl.setRetries(code);
			// On code 0, result is non-null, and the session id and traffic key are read from its
			// details map into prefs.
			if (code == 0) {
				storeAuthCache(serviceHost.getServices(), authImpl, username + "_" + topic,
						storeFileName);
				// the login's session goes on to the envelope builder through the send's settings
				prefs.edit().putString("encryption.SessionId", (String) result.getDetails().get("SessionId"))
						.putString("encryption.trafficKey", (String) result.getDetails().get("trafficKey")).commit();
			} else if (code == 2) {
				// Code 2 logs the failed attempt and clears the cached authentication for the
				// "user_topic" key.
				ApplicationContext.getAppComponent().info("Failed login attempt - " + username + " (" +
						topic + ")");
				clearAuthCache(serviceHost.getServices(), username + "_" + topic);
			}

			if (code == 18) {
				long currentTime = System.currentTimeMillis();
				long expiration = result.getSuspensionExpiry();
				// For example, an expiry 150,000 ms ahead gives 150 seconds and 2 minutes, so the
				// minute plural with 2 is used. 45,000 ms gives 0 minutes, so "45 seconds" is
				// used. A time already past uses the persistent suspension message.
				long seconds = (expiration - currentTime) / 1000l;
				long minutes = seconds / 60l;

				StringResources sr = serviceHost.getServices().getStorage();
				if (minutes > 0) {
					String msg = (sr.formatString(R.plurals.minute,
							(int) minutes, (int) minutes));
					requestImpl.setToken(sr.getString(R.string.msg_recipient_suspended, msg));
				} else if (seconds > 0) {
					String msg = (sr.formatString(R.plurals.second,
							(int) seconds, (int) seconds));
					requestImpl.setToken(sr.getString(R.string.msg_recipient_suspended, msg));
				} else {
					requestImpl.setToken(sr.getString(R.string.msg_recipient_suspended_persistent));
				}
			} else {
				// Any code within the table range, including 0 on success, takes its token from
				// ERROR_MESSAGES. With code -1 and no result, no token is set.
				if (code >= 0 && code < EnvelopeErrors.ERROR_MESSAGES.length) {
					String errorMsg = (EnvelopeErrors.ERROR_MESSAGES[code]);
					requestImpl.setToken(errorMsg);
				} else if (result != null) {
					String errorMessage = result.getErrorMessage();
					requestImpl.setToken(errorMessage);
				}
			}

		} catch (Exception ex) {
			// Controlled failure, invalid config file: no auth caching
			// is set up for this user.
			ApplicationContext.getAppComponent().onMessage(
					ApplicationControllerApi.class.getName() + ".authenticateUser: "
							+ ExceptionUtils.getFullStackTrace(ex));
			// Any exception, including one raised while building the parameters, is reported as
			// retries 106 with the bad config file message.
			requestImpl.setRetries(106);
			requestImpl.setToken(serviceHost.getServices().getStorage().getString(
					R.string.msg_bad_envelope_config_file));
		}
		b.putParcelable(Request.class.getName(), requestImpl);
	}

	
	@Override
	public String getSessionId() {
		return sessionId;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	public Auth getAuth() {
		return auth;
	}

	public AndroidEnvelopeCover getCover() {
		return cover;
	}

	public AndroidEnvelopeContent getContent() {
		return content;
	}

	public Bundle toBundle() {
		Bundle data = new Bundle();
		data.putParcelable(BaseRequest.class.getName(), this);
		return data;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeParcelable(auth, 0);
		dest.writeParcelable(request, 0);
		dest.writeParcelable(cover, 0);
		dest.writeParcelable(content, 0);
		dest.writeString(sessionId);
	}
	
	/**
	 * The expiration is stored as a string in the request's sortKey, the topic becomes both the
	 * thread topic and the session id, and the Auth carries only the user name.
	 */
	public static Bundle buildAuthenticateBundle(

	String emailSubject, String body, String from, List to, List cc,
			List bcc, ArrayList attachments, String originServer,
			long expiration, String path, String username,
			String topic, String contentType, String references) {

		AndroidEnvelopeCover cover = new AndroidEnvelopeCover();
		cover.setSubject(emailSubject);
		cover.setSender(from);

		cover.setToRecipients(removeDuplicates(to));
		cover.setCcRecipients(removeDuplicates(cc));
		cover.setBccRecipients(removeDuplicates(bcc));
		cover.setReferences(references);
		cover.setThreadTopic(topic);

		// attachments must not be null; a non-empty list also turns on the receipt-requested flag.
		boolean hasAttachments = attachments.size() > 0;
		cover.setReceiptRequested(hasAttachments);

		AndroidEnvelopeContent contentObj = new AndroidEnvelopeContent();
		SecureMailBody body1 = new SecureMailBody();
		body1.setText(body);
		ArrayList<Map<String, String>> contents = new ArrayList<Map<String, String>>();
		body1.setParts(contents);
		contentObj.setBody(body1);
		contentObj.setAttachments(attachments);
		contentObj.setContentType(contentType);

		Request requestObj = new Request();
		requestObj.setOperation(RequestStatus.AUTHENTICATE);
		requestObj.setHost(originServer);
		requestObj.setPath(path);
		requestObj.setQuery(topic);
		requestObj.setSortKey(expiration + "");

		Auth auth = new Auth();
		auth.setUsername(username);

		AuthenticateAsyncRequest requestWrapper = new AuthenticateAsyncRequest();
		requestWrapper.setSessionId(cover.getThreadTopic());
		requestWrapper.setAuth(auth);
		requestWrapper.setRequest(requestObj);
		requestWrapper.setCover(cover);
		requestWrapper.setContent(contentObj);
		
		return requestWrapper.toBundle();
	}

	/**
	 * A LinkedHashSet keeps the first occurrence of each address in its original order, for
	 * example [a, b, a] becomes [a, b].
	 */
	private static List removeDuplicates(List addresses) {
		return new ArrayList(new LinkedHashSet(addresses));
	}
}

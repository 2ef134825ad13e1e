/*
 * Applies an envelope configuration file to a user's account. execute builds the attachment URI
 * from the envelope fields, parses it into a map of settings, and checks the cache range, the
 * edition and the host of the secure URL. When the configured server matches, applyConfigSettings
 * rewrites the account's config preferences from that same map, changing it along the way. Apart
 * from the early returns on a missing holder or converter, the result goes back as a Request in
 * the bundle, with retries set to 106 and a message token on failure or server mismatch. The
 * object is a Parcelable whose fields are filled through the setters before execute runs.
 */
package com.cisco.bce.asyncRequests;

import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.cisco.bce.R;
import com.cisco.bce.applicationController.ApplicationContext;
import com.cisco.bce.db.DatabaseManager;
import com.cisco.bce.dbObject.Account;
import com.cisco.bce.dbObject.Folder;
import com.cisco.bce.emailclient.util.MailAccountUtils;
import com.cisco.bce.envelope.TocAnalyzer$Type;
import com.cisco.bce.holder.ValueHolder;
import com.cisco.bce.model.AndroidEnvelopeContent;
import com.cisco.bce.model.AndroidEnvelopeCover;
import com.cisco.bce.model.Auth;
import com.cisco.bce.model.Request;
import com.cisco.bce.preference.PreferenceUtils;
import com.cisco.bce.service.ServiceBridge;
import com.cisco.bce.service.ServiceComponents;
import com.cisco.bce.service.ServiceHost2;
import com.cisco.bce.h.CryptoMode;
import com.cisco.bce.h.EncryptionPrefs;
import com.cisco.bce.h.PreferenceConverter;
import com.cisco.bce.prefs.rules.PrefsRule;
import com.cisco.bce.prefs.rules.RuleList;
import com.cisco.bce.prefs.rules.TrimValuesRule;
import com.cisco.bce.uri.UriBuilder;

import java.util.Map;

import org.apache.commons.lang.exception.ExceptionUtils;

public class ApplyConfigAsyncRequest extends SdkAsyncRequest {
	/**
	 * Used by Android to rebuild instances from a Parcel; the creator is expected to call the
	 * Parcel constructor.
	 */
	public static final Parcelable.Creator CREATOR = new com.cisco.bce.asyncRequests.ApplyConfigAsyncRequestCreator();

	private Auth auth;
	
	private Request request;
	
	private AndroidEnvelopeCover cover;
	
	private AndroidEnvelopeContent content;
	
	private String sessionId;

	public ApplyConfigAsyncRequest() {

	}
	
	/**
	 * Reads the fields in the order writeToParcel writes them (auth, request, cover, content,
	 * sessionId); changing one side without the other mixes up the fields.
	 */
	public ApplyConfigAsyncRequest(Parcel in) {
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
		
		// With no holder or no converter, nothing is put into the bundle, so the caller gets no
		// Request back.
		if (holder == null) {
			return;
		}
		
		EncryptionPrefs defaultConverter = holder.getValue();
		if (defaultConverter == null) {
			return;
		}
		
		// Missing parts are replaced by empty instances so the getters below can be called, but
		// their values may still be null.
		Auth authImpl = auth != null ? auth : new Auth();
		Request requestImpl = request != null ? request : new Request();
		AndroidEnvelopeCover coverImpl = cover != null ? cover : new AndroidEnvelopeCover();
		AndroidEnvelopeContent contentImpl = content != null ? content : new AndroidEnvelopeContent();

		String username = authImpl.getUsername();
		String server = coverImpl.getThreadTopic();
		// The per-account key joins the user name and the envelope's thread topic, for example
		// "user1" and "server1" give "user1_server1"; the same form is later used for the cache
		// name and the config URI.
		String key = username + "_" + server;

		Folder folder = requestImpl.getFolder();
		String messageId = coverImpl.getReferences();
		String subject = contentImpl.getSubject();
		int attachmentId = contentImpl.getFlags();
		String host = requestImpl.getHost();
		// The attachment's content is addressed through a part URI built from the account key,
		// folder, message reference, subject and flags.
		Uri attachmentUri = UriBuilder.partUri(key, folder, messageId,
				TocAnalyzer$Type.ATTACH, subject, attachmentId);

		try {
			@SuppressWarnings("unchecked")
			Map<String, String> parsedUri = (Map<String, String>)serviceHost.getServices().parseUri(attachmentUri);
			
			(new TrimValuesRule()).apply(serviceHost.getServices().getStorage(), parsedUri);
			
			SharedPreferences prefs = serviceHost.getServices().getPreferences(username);
			// Both display values are saved into the user's preferences before any validation, so
			// they stay saved even if a later check throws.
			if (parsedUri.containsKey("plugin.cache.envelope.storage@display")) {
				String envelopeStorageSizeDisplay = parsedUri.get("plugin.cache.envelope.storage@display");
				if (envelopeStorageSizeDisplay != null && !envelopeStorageSizeDisplay.isEmpty()) {
					SharedPreferences.Editor editor = prefs.edit();
					editor.putString(serviceHost.getServices().getStorage().getString(
							R.string.prefkey_cache_envelope_size_display),
							envelopeStorageSizeDisplay);
					editor.commit();
				}
			}

			if (parsedUri.containsKey("plugin.cache.envelope.duration@display")) {
				String envelopeStorageTimeDisplay = parsedUri.get("plugin.cache.envelope.duration@display");
				if (envelopeStorageTimeDisplay != null && !envelopeStorageTimeDisplay.isEmpty()) {
					SharedPreferences.Editor editor = prefs.edit();
					editor.putString(serviceHost.getServices().getStorage().getString(
							R.string.prefkey_cache_envelope_duration_display),
							envelopeStorageTimeDisplay);
					editor.commit();
				}
			}
			
			// The preference key names are stripped of the encryption prefix so that they match
			// the keys in the parsed map.
			String cachePreferenceName = defaultConverter.stripEncryptionPrefix(serviceHost.getServices().getStorage().getString(R.string.prefkey_cache_password));
			String maxPreferenceName = defaultConverter.stripEncryptionPrefix(serviceHost.getServices().getStorage().getString(R.string.prefkey_cache_password_max));
			String minPreferenceName = defaultConverter.stripEncryptionPrefix(serviceHost.getServices().getStorage().getString(R.string.prefkey_cache_password_min));
		
			
			String cacheDurationValue = parsedUri.get(cachePreferenceName);
			String cacheMaxValue = parsedUri.get(maxPreferenceName);
			String cacheMinValue = parsedUri.get(minPreferenceName);

			// All three cache values are required, and a missing one lands in the catch block with
			// retries 106.
			if (cacheDurationValue == null || cacheMaxValue == null
					|| cacheMinValue == null) {
				throw new Exception("Invalid Settings in envelope configuraton file");
			}

			boolean validCacheValue = PreferenceConverter.isInRange(
					cacheDurationValue, cacheMaxValue, cacheMinValue);
			
			String mode = parsedUri
					.get(defaultConverter.stripEncryptionPrefix(serviceHost.getServices().getStorage().getString(
							R.string.prefkey_plugin_edition)));

			if (mode == null) {
				throw new Exception("Invalid Settings in envelope configuraton file");
			}

			// The FLAG edition is compared without regard to case, so "flag" and "FLAG" are both
			// rejected below.
			boolean isFlagMode = mode.equalsIgnoreCase(CryptoMode.FLAG
					.name());

			if (!validCacheValue || isFlagMode) {
				//
				// Controlled failure: invalid cache settings or the FLAG
				// edition stop any further processing.
				//
				throw new Exception("Invalid Settings in envelope configuraton file");
			}

			String excSecureUrl = parsedUri.get(defaultConverter.stripEncryptionPrefix(serviceHost.getServices().getStorage().getString(
					R.string.prefkey_external_secure_url)));

			if (excSecureUrl == null) {
				throw new Exception("Invalid Settings in envelope configuraton file");
			}

			// A value without a scheme and authority, such as a bare path, has a null authority
			// and is rejected.
			Uri secureUrl = Uri.parse(excSecureUrl);

			if (secureUrl.getAuthority() == null) {
				throw new Exception("Invalid Settings in envelope configuraton file");
			}

			String newServer = secureUrl.getHost();

			if (newServer == null) {
				throw new Exception("Invalid Settings in envelope configuraton file");
			}
			
			// Only a secure URL whose host equals the envelope's thread topic leads to applying
			// the settings; otherwise the request returns with retries 106 and the mismatch
			// message.
			if (server.equals(newServer)) {
				applyConfigSettings(serviceHost, defaultConverter, username, newServer, parsedUri, host);
			} else {
				requestImpl.setRetries(106);
				requestImpl.setToken(serviceHost.getServices().getStorage().getString(
						R.string.msg_envelope_and_config_have_different_servers));
				
				// The mismatch path puts the Request into the bundle itself, because the return
				// skips the put after the try block.
				b.putParcelable(Request.class.getName(), requestImpl);
				
				return;
			}

			String cachedName = username + "_" + newServer;
			if (validCacheValue) {
				// The branch is chosen by the max value, but the expiry comes from the duration. A
				// max of -1 stores the current time with the flag true, and a max of 0 stores it
				// with false. Any other max with a duration of 30 gives now plus 30 × 60000 =
				// 1,800,000 ms. A non-numeric value throws NumberFormatException and ends in the
				// catch block.
				int cachedValueMins = Integer.parseInt(cacheMaxValue);
				if (cachedValueMins == -1) {
					serviceHost.getServices().storeValue(cachedName, "",
							System.currentTimeMillis() + 0, true);
				} else if (cachedValueMins == 0) {
					serviceHost.getServices().storeValue(cachedName, "",
							System.currentTimeMillis() + 0, false);
				} else {
					int cachedTime = Integer.parseInt(cacheDurationValue);
					long expiration = System.currentTimeMillis()
							+ (60 * 1000l) * cachedTime;
					serviceHost.getServices().storeValue(cachedName, "",
							expiration, false);
				}
			}

			ApplicationContext.getAppComponent().info(
					ServiceHost2.class.getName() + ".applyConfig"
							+ "Apply/Update Config for " + cachedName);
		} catch (Exception ex) {
			// Controlled failure, invalid config file: no auth caching
			// is set up for this user.

			ApplicationContext.getAppComponent().onMessage(
					ServiceHost2.class.getName() + ".applyConfig"
							+ ExceptionUtils.getFullStackTrace(ex));
			// Every exception from parsing, validation or applyConfigSettings is reported to the
			// caller in the same way: retries 106 and the bad config file message.
			requestImpl.setRetries(106);
			requestImpl.setToken(serviceHost.getServices().getStorage().getString(
					R.string.msg_bad_envelope_config_file));
		}
		b.putParcelable(Request.class.getName(), requestImpl);
		return;
	}

	/**
	 * Writes the validated settings to the config preferences, throws an Exception on any missing
	 * required value, and changes the settings map given to it in place.
	 */
	private void applyConfigSettings(ServiceHost2 serviceHost, EncryptionPrefs converter, String username,
			String server, Map<String,String> settings, String host) throws Exception {

		String readByPrefName = converter.stripEncryptionPrefix(serviceHost.getServices().getStorage().getString(R.string.prefkey_default_readby));
		String readByValue = settings.get(readByPrefName);
		
		if (readByValue == null) {
			throw new Exception("Invalid Settings in envelope configuraton file");
		}
		
		
		// The converted value replaces the raw one under the same key, so the rules and the
		// preference writes below see the converted form.
		String readbyDays = PreferenceConverter.parseDaysToMillis(readByValue);
		
		settings.put(readByPrefName, readbyDays);
		
		String expPrefName = converter.stripEncryptionPrefix(serviceHost.getServices().getStorage().getString(
				R.string.prefkey_default_expiration));
		
		String expValue = settings.get(expPrefName);
		
		if (expValue == null) {
			throw new Exception("Invalid Settings in envelope configuraton file");
		}
		
		String expDays = PreferenceConverter.parseDaysToMillis(expValue);
		
		settings.put(expPrefName, expDays);
		
		//
		// In ENCRYPT mode, additional settings are fetched from the
		// backend and merged into the settings.
		//
		String editionPrefName = converter.stripEncryptionPrefix(serviceHost.getServices().getStorage().getString(
				R.string.prefkey_plugin_edition));

		String mode = settings.get(editionPrefName);

		if (mode == null) {
			throw new Exception("Invalid Settings in envelope configuraton file");
		}
		
		boolean isEncryptKeyMode = mode.equalsIgnoreCase(CryptoMode.ENCRYPT.name());
		
		// Only in ENCRYPT mode are the results of buildSupportStatus merged in; a null result is
		// taken as a failed backend connection and throws.
		if (isEncryptKeyMode) {
			
			Map<String, String> keyResults = buildSupportStatus(serviceHost, converter, settings, host);

			if (keyResults == null) {
				throw new Exception("Connection with backend not established");
			}
			
			settings.putAll(keyResults);
		}
		
		
		// Each rule in the RuleList is applied to the same map in turn, so a later rule sees the
		// changes made by an earlier one.
		for (PrefsRule rule : new RuleList()) {
			rule.apply(serviceHost.getServices().getStorage(), settings);
		}
		
		Uri name = UriBuilder.configUri(username + "_" + server);
		String authority = name.getAuthority();
		String path = name.getPath();
		
		// The config preferences file is named from the config URI's authority and path for the
		// "user_server" key.
		String storeFileName = authority + "/" + path;

		SharedPreferences prefs = serviceHost.getServices().getPreferences(storeFileName);
		
		// These values are read before editor.clear so that they can be written back; otherwise
		// clearing would drop the email, server, call-home counters and cache size. The missing
		// values default to "", "0" and 0L.
		String emailAddress = prefs.getString(serviceHost.getServices().getStorage().getString(
				R.string.prefkey_account_email), "");
		
		String readserver = prefs.getString(serviceHost.getServices().getStorage().getString(
				R.string.prefkey_account_server), "");
		
		String decryptedCount = prefs.getString(serviceHost.getServices().getStorage().getString(
				R.string.prefkey_call_home_decrypted_count), "0");
		
		String encryptedCount = prefs.getString(serviceHost.getServices().getStorage().getString(
				R.string.prefkey_call_home_encrypted_count), "0");
		
		String manageMessagesCount = prefs.getString(serviceHost.getServices().getStorage().getString(
				R.string.prefkey_call_home_manage_messages_count), "0");
		
		String manageMessagesUsageCount = prefs.getString(serviceHost.getServices().getStorage().getString(
				R.string.prefkey_call_home_manage_messages_usage_count), "0");
		
		String recipientsCount = prefs.getString(serviceHost.getServices().getStorage().getString(
				R.string.prefkey_call_home_recipients_count), "0");
		
		long currentCacheEnvSize = prefs.getLong(serviceHost.getServices().getStorage().getString(
				R.string.prefkey_current_cache_envelope_size), 0L);
		
		SharedPreferences savedPrefs = serviceHost.getServices().getAppPreferences();

		// The call-home flag goes to the app-wide preferences, not the per-account file, and only
		// when the settings contain it.
		String enabledVal = settings.get(serviceHost.getServices().getStorage().getString(R.string.prefkey_call_home_enabled));
		
		if (enabledVal != null) {
			boolean enabled = Boolean.parseBoolean(enabledVal);
			savedPrefs
					.edit()
					.putBoolean(
							serviceHost.getServices().getStorage().getString(R.string.prefkey_call_home_enabled),
							enabled).commit();
		}
		
		// This runs before the config file is committed, and it throws if no account exists for
		// these credentials.
		setDefaultAccount(serviceHost.getServices(), username, server);

		SharedPreferences.Editor editor = prefs.edit();
		// On commit, SharedPreferences applies clear before the puts made through the same editor,
		// so the puts below survive even though they come after the clear.
		editor.clear();
		converter.applyParamsToPrefs(settings, editor);

		// Persist the preserved values back to the storage
		PreferenceUtils.putPreferenceValue(serviceHost.getServices().getStorage(), editor, serviceHost.getServices().getStorage().getString(
				R.string.prefkey_account_email), emailAddress);

		PreferenceUtils.putPreferenceValue(serviceHost.getServices().getStorage(), editor, serviceHost.getServices().getStorage().getString(
				R.string.prefkey_account_server), readserver);

		PreferenceUtils.putPreferenceValue(serviceHost.getServices().getStorage(), editor, serviceHost.getServices().getStorage().getString(
				R.string.prefkey_call_home_decrypted_count), decryptedCount);

		PreferenceUtils.putPreferenceValue(serviceHost.getServices().getStorage(), editor, serviceHost.getServices().getStorage().getString(
				R.string.prefkey_call_home_encrypted_count), encryptedCount);

		PreferenceUtils.putPreferenceValue(serviceHost.getServices().getStorage(), editor, serviceHost.getServices().getStorage().getString(
				R.string.prefkey_call_home_manage_messages_count), manageMessagesCount);

		PreferenceUtils.putPreferenceValue(serviceHost.getServices().getStorage(), editor, serviceHost.getServices().getStorage().getString(
				R.string.prefkey_call_home_manage_messages_usage_count), manageMessagesUsageCount);

		PreferenceUtils.putPreferenceValue(serviceHost.getServices().getStorage(), editor, serviceHost.getServices().getStorage().getString(
				R.string.prefkey_call_home_recipients_count), recipientsCount);

		editor.putLong(serviceHost.getServices().getStorage().getString(
				R.string.prefkey_current_cache_envelope_size), currentCacheEnvSize);
		
		SharedPreferences accountPreferences = serviceHost.getServices().getPreferences(username);
		SharedPreferences.Editor accountPrefsEditor = accountPreferences.edit();
		
		// The raw cache size and duration go to the per-user preferences file, separate from the
		// "@display" values written in execute.
		if (settings.containsKey("plugin.cache.envelope.storage")) {
			
			String storageVal = (String) settings.get("plugin.cache.envelope.storage");
			if (storageVal != null) {
				PreferenceUtils.putPreferenceValue(serviceHost.getServices().getStorage(), accountPrefsEditor,
						serviceHost.getServices().getStorage().getString(R.string.prefkey_cache_envelope_size),
						storageVal);
			}
		}

		if (settings.containsKey("plugin.cache.envelope.duration")) {
			String timeVal = (String) settings.get("plugin.cache.envelope.duration");
			if (timeVal != null) {
				PreferenceUtils.putPreferenceValue(serviceHost.getServices().getStorage(), accountPrefsEditor,
						serviceHost.getServices().getStorage().getString(R.string.prefkey_cache_envelope_duration),
						timeVal);
			}
		}
		
		// The per-user file is committed before the config file, and addLocales below reads prefs
		// only after both commits.
		accountPrefsEditor.commit();
		editor.commit();

		String localesPref = serviceHost.getServices().getStorage().getString(R.string.prefkey_locales_set);

		GetServerLocalesAsyncRequest.addLocales(prefs, serviceHost.getServices().getStorage().getString(
				R.string.prefkey_feature_localized_text_arranged),
				localesPref,
				serviceHost.getServices().getStorage().getString(R.string.prefkey_encryption_feature_localized_text), 
				settings);
	
	}


	/**
	 * Only when no encrypted account exists does this account become the default. It throws if
	 * findWithCredentials returns no account.
	 */
	private void setDefaultAccount(ServiceComponents componentContext, String username,
			String server) {

		boolean hasExistingEncryptAccount = MailAccountUtils
				.hasEncryptedAccount(componentContext.getContext());
		if (!hasExistingEncryptAccount) {
			Account acct = DatabaseManager.getDatabase().getAccountDao()
					.findWithCredentials(username, server);
			componentContext
					.getAppPreferences()
					.edit()
					.putString(
							componentContext.getStorage().getString(R.string.prefkey_default_account),
							String.valueOf(acct.getId())).commit();
		}

	}
	
	@Override
	public String getSessionId() {
		return sessionId;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	/**
	 * Wraps this request in a Bundle under BaseRequest's class name, which is the key a receiver
	 * has to use to read it back.
	 */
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
		// The order of these writes must match the order in which the Parcel constructor reads.
		dest.writeParcelable(auth, 0);
		dest.writeParcelable(request, 0);
		dest.writeParcelable(cover, 0);
		dest.writeParcelable(content, 0);
		dest.writeString(sessionId);
	}
	
}

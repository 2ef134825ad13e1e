/*
 * Runs as a parcelable background request that, for each stored account and each of its secure
 * accounts, decides whether the server's localized-text locales still need fetching and, if so,
 * stores them in that configuration's SharedPreferences. execute picks the configurations to
 * process, fetchLocalesForAccount reads the server's support status and writes the feature flags,
 * and addLocales fetches the locale map and stores it. The preference key
 * prefkey_feature_localized_text_arranged is the shared state: once it is true, later runs skip
 * that configuration. The parcel constructor and writeToParcel must keep the same field order.
 */
package com.cisco.bce.asyncRequests;

import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.cisco.bce.R;
import com.cisco.bce.applicationController.ApplicationContext;
import com.cisco.bce.applicationController.ControllerException;
import com.cisco.bce.applicationController.ServiceException;
import com.cisco.bce.db.DatabaseManager;
import com.cisco.bce.dbObject.Account;
import com.cisco.bce.dbObject.SecureAccount;
import com.cisco.bce.h.EncryptionPrefs;
import com.cisco.bce.holder.ValueHolder;
import com.cisco.bce.model.AndroidEnvelopeContent;
import com.cisco.bce.model.AndroidEnvelopeCover;
import com.cisco.bce.model.Auth;
import com.cisco.bce.model.Request;
import com.cisco.bce.service.ServiceBridge;
import com.cisco.bce.service.ServiceHost2;
import com.cisco.bce.uri.UriBuilder;
import com.norsarix.keyverify.LocalTextRequest;

import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import org.apache.commons.lang.exception.ExceptionUtils;

public class GetServerLocalesAsyncRequest extends SdkAsyncRequest {
	
	private Auth auth;
	private Request request;
	private AndroidEnvelopeCover envelopeCover;
	private AndroidEnvelopeContent envelopeContent;
	/**
	 * Filled only by the parcel constructor and returned by getSessionId.
	 */
	private String serverLocale;

	
	public GetServerLocalesAsyncRequest() {
	}

	/**
	 * Reads fields in exactly the order writeToParcel writes them (auth, request, envelopeCover,
	 * envelopeContent, serverLocale); changing the order on one side breaks unmarshalling.
	 */
	public GetServerLocalesAsyncRequest(Parcel source) {
		this.auth = (Auth)source.readParcelable(Auth.class.getClassLoader());
		this.request = (Request)source.readParcelable(Request.class.getClassLoader());
		this.envelopeCover = (AndroidEnvelopeCover)source.readParcelable(AndroidEnvelopeCover.class.getClassLoader());
		this.envelopeContent = (AndroidEnvelopeContent)source.readParcelable(AndroidEnvelopeContent.class.getClassLoader());
		this.serverLocale = source.readString();
	}

	
	/**
	 * Fetches the server locales and stores them, sorted, in the given preferences
	 */
	public static Map addLocales(SharedPreferences pref, String prefKeyFeatureLocalizedTextArranged, String prefKeyLocalesSet,
			String prefKeyIsEncryptedLocaltext, Map requestMap) {
		// Only the exact string "false" under this key later sets the encrypted-localtext flag to
		// "true", and only when at least one locale came back.
		String value = (String)requestMap.get("keyserver.accept_untrusted_certificates");
		LocalTextRequest localTextReq = new LocalTextRequest();
		localTextReq.start();
		// Stays null if the fetch throws. If a later step in the try throws, the fetched map is
		// still returned even though none of the preference writes were committed.
		Map<String, String> serverLocales = null;

		try {
			localTextReq.addEnvelopeConfig(requestMap);
			serverLocales = localTextReq.getLocalizedText().getLocales();
			// TreeSet keeps the display names in natural String order and drops duplicates, so the
			// stored set is sorted by display name, not by locale code.
			TreeSet<String> serverLocalesSet = new TreeSet<String>();
			SharedPreferences.Editor editor = pref.edit();

			// Each key is a short locale code and each value is its display text. For example,
			// {"de":"Deutsch","en":"English"} gives the set {"Deutsch","English"} plus the entries
			// "Deutsch"→"de" and "English"→"en". Two codes with the same display text keep only
			// the code written last.
			for (Object shortLocale : serverLocales.keySet().toArray()) {
				String displayedTextLocale = serverLocales.get((String) shortLocale);
				serverLocalesSet.add(displayedTextLocale);
				editor.putString(displayedTextLocale, (String) shortLocale);
			}
			/* save sorted locales collection to shared preferences */
			editor.putStringSet(prefKeyLocalesSet, serverLocalesSet);

			// Set even when the server returns no locales, so an empty result also counts as
			// arranged.
			editor.putBoolean(prefKeyFeatureLocalizedTextArranged, true);

			// An empty map skips both the log line and the encryption flag.
			if (serverLocales.size() > 0) {
				ApplicationContext.getAppComponent().info(
						new StringBuilder(GetServerLocalesAsyncRequest.class.getName()).append(" locales ").append(serverLocales)
								.toString());
				if (value != null && value.equals("false")) {
					editor.putString(prefKeyIsEncryptedLocaltext, "true");
				}
			}
			// Nothing above reaches the preferences until this commit, so an exception earlier in
			// the try leaves them unchanged.
			editor.commit();

		} catch (Exception e) {
			// Every exception is swallowed and logged here, so callers see only the return value.
			ApplicationContext.getAppComponent().onMessage(
					new StringBuilder(GetServerLocalesAsyncRequest.class.getName()).append(".addLocales ")
							.append(ExceptionUtils.getFullStackTrace(e)).toString());
		}
		return serverLocales;
	}


	@Override
	public Request getRequest() {
		return request;
	}
	
	public Map fetchLocalesForAccount(Account account, EncryptionPrefs encrPrefs,
			ServiceHost2 service, Map requestMap, String serverEventsUrl, SharedPreferences pref) throws ServiceException {
		// The support map must hold "StatusCode" as a numeric string; a missing or non-numeric
		// value makes parseInt throw NumberFormatException.
		Map supportResponse = buildSupportStatus(service, encrPrefs, requestMap, serverEventsUrl);
		int value = Integer.parseInt((String) supportResponse.get("StatusCode"));
		// Codes 400 to 410 inclusive skip all preference writes and return null. For example, 404
		// returns null, while 200 or 3 continue.
		if (value < 400 || value > 410) {
			SharedPreferences.Editor editor = pref.edit();
			String serverUrl = service.getServices().getContext().getString(R.string.prefkey_support_recall);
			// Status 3 writes "0" under the recall key and any other status writes "1". These
			// writes live in this editor and persist only on the paths below that call its commit.
			if (value == 3) {
				editor.putString(serverUrl, "0");
			} else {
				editor.putString(serverUrl, "1");
			}
			String prefKeyFeatureLocalizedTextArranged = service.getServices().getContext()
					.getString(R.string.prefkey_feature_localized_text_arranged);
			String prefKeyIsEncryptedLocaltext = service.getServices().getContext()
					.getString(R.string.prefkey_encryption_feature_localized_text);
			String isLocaltextValue = (String) supportResponse.get(service.getServices().getContext()
					.getString(R.string.prefkey_feature_localized_text));
			// The literal-first equals treats a missing feature entry as false instead of
			// throwing.
			if ("true".equals(isLocaltextValue)) {
				ApplicationContext.getAppComponent().info(
						new StringBuilder(GetServerLocalesAsyncRequest.class.getName())
								.append(" featureLocalizedText: true for ").append(account.getUserName()).toString());
				String prefKeyLocalesSet = service.getServices().getContext().getString(R.string.prefkey_locales_set);
				// addLocales uses and commits its own editor. This editor then sets the encrypted
				// flag to "true" on success, whatever addLocales chose from the
				// untrusted-certificate setting.
				Map serverLocales = addLocales(pref, prefKeyFeatureLocalizedTextArranged, prefKeyLocalesSet,
						prefKeyIsEncryptedLocaltext, requestMap);
				if (serverLocales != null) {
					ApplicationContext.getAppComponent().info(
							new StringBuilder(GetServerLocalesAsyncRequest.class.getName()).append(" locales ")
									.append(serverLocales).append(" for ").append(account.getUserName()).toString());
					editor.putString(prefKeyIsEncryptedLocaltext, "true");
					editor.putBoolean(prefKeyFeatureLocalizedTextArranged, true);
					editor.commit();
					return serverLocales;

				} else {
					ApplicationContext.getAppComponent().info(
							new StringBuilder(GetServerLocalesAsyncRequest.class.getName())
									.append(" locales not received for ").append(account.getUserName()).toString());

					// serverLocales is null on this path, and this editor is returned from without
					// a commit.
					return serverLocales;
				}
			} else {
				ApplicationContext.getAppComponent().info(
						new StringBuilder(GetServerLocalesAsyncRequest.class.getName())
								.append(" featureLocalizedText: false for ").append(account.getUserName()).toString());
				// Marking the feature as arranged makes execute skip this configuration on later
				// runs, with encrypted localtext set to "false".
				editor.putBoolean(prefKeyFeatureLocalizedTextArranged, true);
				editor.putString(prefKeyIsEncryptedLocaltext, "false");
				editor.commit();
			}
		}
		// Reached only for status codes 400 to 410.
		return null;
	}

	@Override
	public void setRequest(Request request) {
		this.request = request;		
	}
	
	
	@Override
	public void execute(ServiceBridge SDK, ServiceHost2 service, ValueHolder encryption, byte[] crypto,
			Bundle response) {
		// Does nothing unless the holder and the EncryptionPrefs inside it are both non-null.
		if (encryption != null) {
			EncryptionPrefs encrPrefs = encryption.getValue();
			if (encrPrefs != null) {

				Request request = this.request != null ? this.request : new Request();
				AndroidEnvelopeCover envelopeCover = this.envelopeCover != null ? this.envelopeCover
						: new AndroidEnvelopeCover();
				String serverEventsUrl = request.getHost();
				List<Account> accounts = service.getServices().getDatabase().getAccountDao().getAll();
				// Bundle.getLong returns 0 when "accountId" is missing, so a missing id processes
				// every account.
				long testAccountId = response.getLong("accountId");

				for (Account account : accounts) {
					List<SecureAccount> secureAccounts = DatabaseManager.getDatabase().getContactDao()
							.listByAccount(account.getId());

					if (secureAccounts != null && !secureAccounts.isEmpty()) {
						for (SecureAccount sAcc : secureAccounts) {
							// if the test account id is 0, retrieve all
							// accounts
							// otherwise, retrieve only the one with test
							// account id; offline accounts are skipped
							try {
								// The id filter checks the parent account, so every secure account
								// of the matching account is processed. Only ControllerException
								// is caught; it is logged as a warning and the loop moves to the
								// next secure account.
								if ((testAccountId == 0 || testAccountId == account.getId())
										&& !sAcc.getServer().equals("offline")) {
									// The identifier is "label_server" (e.g. label "work" with
									// server "s1" gives "work_s1"). It is turned into a config Uri
									// whose authority and path name the preferences file.
									String identifier = new StringBuilder(account.getLabel()).append("_")
											.append(sAcc.getServer()).toString();
									Uri uri = UriBuilder.configUri(identifier);
									String configuration = new StringBuilder(uri.getAuthority()).append("/")
											.append(uri.getPath()).toString();
									SharedPreferences pref = service.getServices().getPreferences(configuration);

									String prefKeyFeatureLocalizedTextArranged = service
											.getServices()
											.getContext()
											.getString(R.string.prefkey_feature_localized_text_arranged);
									// Once the arranged flag is true, this configuration is never
									// fetched again by this method.
									boolean localesArranged = pref.getBoolean(prefKeyFeatureLocalizedTextArranged, false);

									if (!localesArranged) {
										String localeShortName = pref.getString(new StringBuilder(service.getServices()
												.getContext().getString(R.string.prefkey_default_locale_short)).toString(), "");
										String localeDisplayRule = pref.getString(new StringBuilder(service.getServices().getContext()
												.getString(R.string.prefkey_default_locale_short)).append("@display")
												.toString(), "editable");
										// A non-zero length is always greater than zero, so this
										// skips only when a default short locale is stored and its
										// display rule is "hidden". For example, "en" with
										// "hidden" skips; "en" with "editable" or an empty short
										// name fetches. A missing rule defaults to "editable".
										if (localeShortName.length() != 0
												&& (localeShortName.length() <= 0 || localeDisplayRule
														.equals("hidden"))) {
											// default locale already set and hidden
										} else {
											Map requestMap = encrPrefs.buildRequestParams(service.getServices().getPreferences(configuration));
											// The returned map is ignored; the only results kept
											// are the preference writes.
											fetchLocalesForAccount(account, encrPrefs, service, requestMap,
													serverEventsUrl, pref);
										}

									}

								}
							} catch (ControllerException e) {
								ApplicationContext.getAppComponent().warn(
										new StringBuilder(GetServerLocalesAsyncRequest.class.getName())
												.append(".process: ").append(ExceptionUtils.getFullStackTrace(e))
												.toString());
							}
						}
					}
				}
			}
		}
	}


	@Override
	public String getSessionId() {
		// Returns the parceled serverLocale, which is null for an instance built with the
		// no-argument constructor.
		return serverLocale;
	}


	@Override
	public int describeContents() {
		return 0;
	}


	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Must match the read order in the parcel constructor.
		dest.writeParcelable(this.auth, 0);
		dest.writeParcelable(this.request, 0);
		dest.writeParcelable(this.envelopeCover, 0);
		dest.writeParcelable(this.envelopeContent, 0);
		dest.writeString(this.serverLocale);	
	}

	/**
	 * Android unmarshals a Parcelable through a public static field named exactly CREATOR.
	 */
	public static final Parcelable.Creator CREATOR = new GetServerLocalesAsyncRequestCreator();


}

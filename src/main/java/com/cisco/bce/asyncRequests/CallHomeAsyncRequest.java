/*
 * Builds a usage report when the call-home preference is on and sends it as a gzipped,
 * Base64-encoded query in a GET request. execute gathers app, OS and device details plus one entry
 * per account and server pair that is offline or has an edition. It hashes that snapshot with
 * computeChangedHash and stops unless the hash changed or 30 days have passed since the last send.
 * It then adds per-pair message counts, compresses and encodes the JSON, and calls sendRequest.
 * All preference updates go to one editor that is committed only after the send, so any early
 * return leaves the stored uuid, hash and send date as they were.
 */
package com.cisco.bce.asyncRequests;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.StatFs;
import android.text.TextUtils;

import com.cisco.bce.R;
import com.cisco.bce.applicationController.ApplicationContext;
import com.cisco.bce.g.CommonMethods;
import com.cisco.bce.db.DatabaseManager;
import com.cisco.bce.db.MessageFilter;
import com.cisco.bce.db.label.AccountLabel;
import com.cisco.bce.dbObject.Account;
import com.cisco.bce.dbObject.Folder;
import com.cisco.bce.dbObject.SecureAccount;
import com.cisco.bce.holder.ValueHolder;
import com.cisco.bce.model.Request;
import com.cisco.bce.h.EncryptionPrefs;
import com.cisco.bce.service.ServiceBridge;
import com.cisco.bce.service.ServiceComponents;
import com.cisco.bce.service.ServiceHost2;
import com.cisco.bce.uri.UriBuilder;
import com.cisco.bce.utils.LanguageUtils;
import com.cisco.bce.utils.SortedJSONObject;
import com.norsarix.h.codec.Base642;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import android.database.SQLException;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.regex.Pattern;
import java.util.zip.GZIPOutputStream;

import javax.net.ssl.HttpsURLConnection;

import org.apache.commons.lang.exception.ExceptionUtils;
import org.json.JSONArray;
import org.json.JSONException;

public class CallHomeAsyncRequest
       extends BaseRequest
{
    public static final Parcelable.Creator CREATOR = new CallHomeAsyncRequestCreator();

    public CallHomeAsyncRequest()
    {
    }


    /**
     * Reads nothing from the parcel, matching writeToParcel, which writes nothing; the request
     * carries no state of its own across a parcel round trip.
     */
    public CallHomeAsyncRequest(Parcel parcel)
    {
    }


    /**
     * @return The Base64 encoded SHA-1 hash of the info, or null when it equals the last hash sent.
     */
    private String computeChangedHash(ServiceComponents serviceComponents, String callHomeInfo)
    {
        byte[] bytes = null;
        try {
            // A digest failure leaves bytes null, and the method then returns null, which execute
            // treats the same as an unchanged snapshot.
            bytes = MessageDigest.getInstance("SHA-1").digest(callHomeInfo.getBytes("UTF-8"));
        } catch (NoSuchAlgorithmException e) {
            ApplicationContext.getAppComponent().onMessage(CallHomeAsyncRequest.class.getName() + ".process: " + ExceptionUtils.getFullStackTrace(e));
        } catch (UnsupportedEncodingException e) {
            ApplicationContext.getAppComponent().onMessage(CallHomeAsyncRequest.class.getName() + ".process: " + ExceptionUtils.getFullStackTrace(e));
        }

        String callHomeInfoHash = null;
        if (bytes != null) {
            callHomeInfoHash = new String(Base642.encode(bytes));

            // Compares with the hash stored after the last send; execute saves a new hash only
            // once a request has gone out.
            String previousCallHomeInfoHash = serviceComponents.getAppPreferences().getString(serviceComponents.getStorage().getString(R.string.prefkey_call_home_hash), "");
            if (callHomeInfoHash.equals(previousCallHomeInfoHash))
                callHomeInfoHash = null;
        }

        return callHomeInfoHash;
    }


    @Override
    public Request getRequest()
    {
        // This request has no Request to hand back: getRequest returns null and setRequest ignores
        // its argument.
        return null;
    }


    @Override
    public void setRequest(Request request)
    {
    }


    @Override
    public void execute(ServiceBridge serviceBridge, ServiceHost2 component, ValueHolder valueHolder, byte[] xForwarded, Bundle bundle)
    {
        ApplicationContext.getInstance().checkStartup();

        // The holder's EncryptionPrefs is used only to strip the prefix from the edition key, but
        // a missing holder or value stops the whole run.
        if (valueHolder == null)
            return;

        EncryptionPrefs encryptionPrefs = valueHolder.getValue();
        if (encryptionPrefs == null)
            return;

        ServiceComponents serviceComponents = component.getServices();
        SharedPreferences appPrefs = serviceComponents.getAppPreferences();
        // Every change below is staged on this one editor and committed only at the end, after
        // sendRequest returns.
        SharedPreferences.Editor appPrefsEditor = appPrefs.edit();

        // Nothing is gathered or sent unless this preference is set; it defaults to off.
        boolean callHomeEnabled = appPrefs.getBoolean(serviceComponents.getStorage().getString(R.string.prefkey_call_home_enabled), false);
        if (callHomeEnabled) {
            String uuid = appPrefs.getString(serviceComponents.getStorage().getString(R.string.prefkey_call_home_uuid), "");
            int reset = 0;
            // A missing uuid gets a fresh random one, and only in that case is the stored reset
            // counter read so it can be reported as uuid_reset; the new uuid is kept only if this
            // run reaches the final commit.
            if (TextUtils.isEmpty(uuid)) {
                uuid = UUID.randomUUID().toString();
                reset = appPrefs.getInt(serviceComponents.getStorage().getString(R.string.prefkey_call_home_uuid_reset), 0);
                appPrefsEditor.putString(serviceComponents.getStorage().getString(R.string.prefkey_call_home_uuid), uuid);
            }

            String callHomeInfo = null;
            String callHomeInfoHash = null;
            long now = System.currentTimeMillis();

            try
            {
                SortedJSONObject callHomeInfoJSONObject = new SortedJSONObject();

                callHomeInfoJSONObject.put("uuid", uuid);

                String version = CommonMethods.getAppVersion(ApplicationContext.getInstance());
                int i = version.lastIndexOf(".");
                callHomeInfoJSONObject.put("app_version", (version.substring(0, i) + "-" + version.substring(i + 1)));

                ActivityManager activityManager = (ActivityManager)ApplicationContext.getInstance().getSystemService(Context.ACTIVITY_SERVICE);
                ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();
                activityManager.getMemoryInfo(memInfo);

                SortedJSONObject environmentInfoJSONObject = new SortedJSONObject();

                environmentInfoJSONObject.put("os_name", "Android");
                environmentInfoJSONObject.put("os_version", Build.VERSION.RELEASE);

                String languageName = LanguageUtils.getLanguageName(Locale.getDefault().getLanguage(), Locale.getDefault().getCountry());
                // Falls back to the default language label when LanguageUtils returns null for the
                // locale.
                environmentInfoJSONObject.put("os_language", (languageName != null ? languageName: serviceComponents.getStorage().getString(R.string.label_default_language)));

                String sdkVersion = CommonMethods.getSdkVersion();
                i = sdkVersion.lastIndexOf(".");
                environmentInfoJSONObject.put("sdk_version", (sdkVersion.substring(0, i) + "-" + sdkVersion.substring(i + 1)));

                StatFs sdCardStats = new StatFs(Environment.getExternalStorageDirectory().getPath());
                // Both factors are widened to long before multiplying; 1,000,000 blocks of 4096
                // bytes give 4,096,000,000, which is past the int range.
                long sdCardSize = (long)sdCardStats.getBlockCount() * (long)sdCardStats.getBlockSize();
                environmentInfoJSONObject.put("sd_card_size", Long.toString(sdCardSize));

                environmentInfoJSONObject.put("memory_threshold", Long.toString(memInfo.threshold));

                environmentInfoJSONObject.put("device_name", getDeviceName());

                List accounts = serviceComponents.getDatabase().getAccountDao().getAll();

                // This is a preference key name; with its encryption prefix stripped, it is the
                // key of the edition in each pair's request parameters.
                String editionParam = serviceComponents.getStorage().getString(R.string.prefkey_plugin_edition);
                JSONArray accountInfoJSONArrayObject = new JSONArray();
                for (int x = 0; x < accounts.size(); x++) {
                    Account account = (Account)accounts.get(x);

                    // Accounts with no secure account rows add no entries, here or in the second
                    // loop.
                    List<SecureAccount> secureAccountTypes = DatabaseManager.getDatabase().getContactDao().listByAccount(account.getId());

                    if ((secureAccountTypes == null) || (secureAccountTypes.isEmpty())) {
                        continue;
                    }

                    for (SecureAccount sa : secureAccountTypes) {
                        SortedJSONObject accountInfoJSONObject = new SortedJSONObject(new TreeMap());

                        // Offline pairs are listed with type offline and no server field; every
                        // other pair is listed only if its request parameters hold an edition.
                        if (sa.getServer().toLowerCase().equals("offline")) {
                            accountInfoJSONObject.put("type", sa.getServer().toLowerCase());
                            accountInfoJSONObject.put("email", account.getEmailAddress());

                            accountInfoJSONArrayObject.put(accountInfoJSONObject);
                        }
                        else {
                            accountInfoJSONObject.put("server", sa.getServer());
                            accountInfoJSONObject.put("email", account.getEmailAddress());

                            // Each account and server pair has its own preferences, named by the
                            // authority and path of a config URI built from email and server.
                            Uri configUri = UriBuilder.configUri(account.getEmailAddress() + '_' + sa.getServer());
                            String uri = configUri.getAuthority() + '/' + configUri.getPath();

                            EncryptionPrefs ep = new EncryptionPrefs(serviceComponents.getStorage());
                            Map parameters = ep.buildRequestParams(serviceComponents.getPreferences(uri));

                            String edition = (String)parameters.get(encryptionPrefs.stripEncryptionPrefix(editionParam));

                            // With no edition, nothing is added to the array. The second loop
                            // skips this pair the same way.
                            if (edition != null) {
                                accountInfoJSONObject.put("type", edition.toLowerCase());

                                accountInfoJSONArrayObject.put(accountInfoJSONObject);
                            }
                        }
                    }
                }

                // accounts_info is included whenever at least one account exists, even if no pair
                // qualified and the array is empty.
                if (accounts.size() > 0) {
                    callHomeInfoJSONObject.put("accounts_info", accountInfoJSONArrayObject);
                }
                callHomeInfoJSONObject.put("environment_info", environmentInfoJSONObject);

                // This first string lacks the counts and uuid_reset added later, so the hash
                // covers identity, environment and account types only; changed counts alone do not
                // trigger a send before the 30-day mark.
                callHomeInfo = callHomeInfoJSONObject.toString();
                if (callHomeInfo == null) {
                    return;
                }

                callHomeInfoHash = computeChangedHash(serviceComponents, callHomeInfo);

                // Send again after 30 days even when nothing changed.
                boolean callHomeTimedOut = now > appPrefs.getLong(serviceComponents.getStorage().getString(R.string.prefkey_call_home_sent_date), 0L) + (3600000L * 24L * 30L);

                // The send date defaults to 0, so a first run always counts as timed out;
                // otherwise an unchanged hash within 2,592,000,000 ms of the last send ends the
                // run here.
                if ((callHomeInfoHash == null) && (!callHomeTimedOut)) {
                    return;
                }

                // Index into accountInfoJSONArrayObject, advanced once for each pair that the
                // first loop added there.
                int od = 0;
                MessageFilter filter = new MessageFilter();
                for (int x = 0; x < accounts.size(); x++) {
                    Account account = (Account)accounts.get(x);

                    List<SecureAccount> secureAccountTypes = DatabaseManager.getDatabase().getContactDao().listByAccount(account.getId());

                    if ((secureAccountTypes == null) || (secureAccountTypes.isEmpty())) {
                        continue;
                    }

                    for (SecureAccount sa : secureAccountTypes) {
                        Uri configUri = UriBuilder.configUri(account.getEmailAddress() + '_' + sa.getServer());
                        String uri = configUri.getAuthority() + '/' + configUri.getPath();

                        SharedPreferences prefs = serviceComponents.getPreferences(uri);

                        // Pairs the first loop left out for lack of an edition are skipped here too.
                        if (!sa.getServer().toLowerCase().equals("offline")) {
                            Map parameters = new EncryptionPrefs(serviceComponents.getStorage()).buildRequestParams(prefs);
                            if (parameters.get(encryptionPrefs.stripEncryptionPrefix(editionParam)) == null)
                                continue;
                        }

                        // Takes entries from the array in the same account and server order as the
                        // first loop.
                        SortedJSONObject accountInfoJSONObject = (SortedJSONObject)accountInfoJSONArrayObject.getJSONObject(od++);
                        // The email is removed before sending, but it was present when the hash
                        // was taken, so an email change still counts as a change.
                        accountInfoJSONObject.remove("email");

                        filter.setFolder(Folder.INBOX);
                        long inbox = serviceComponents.getDatabase().getMessageDao().count(filter, new AccountLabel(account));
                        filter.setFolder(Folder.SENT);
                        // Sent messages are counted only when their file_path is not empty.
                        filter.setQuery("file_path<>''");
                        long outbox = serviceComponents.getDatabase().getMessageDao().countFilteredMessages(filter, new AccountLabel(account));

                        // Usage counters are stored as strings in the pair's preferences and
                        // default to "0"; a non-numeric value throws NumberFormatException, which
                        // neither catch block below handles.
                        int decrypted = Integer.parseInt(prefs.getString(serviceComponents.getStorage().getString(R.string.prefkey_call_home_decrypted_count), "0"));
                        int encrypted = Integer.parseInt(prefs.getString(serviceComponents.getStorage().getString(R.string.prefkey_call_home_encrypted_count), "0"));
                        int manageMessagesCount = Integer.parseInt(prefs.getString(serviceComponents.getStorage().getString(R.string.prefkey_call_home_manage_messages_count), "0"));
                        int manageMessagesUsageCount = Integer.parseInt(prefs.getString(serviceComponents.getStorage().getString(R.string.prefkey_call_home_manage_messages_usage_count), "0"));
                        int recipientsCount = Integer.parseInt(prefs.getString(serviceComponents.getStorage().getString(R.string.prefkey_call_home_recipients_count), "0"));

                        // Zero counts are left out, and each value goes into the entry object held
                        // by the array, so the final toString includes it without re-adding the
                        // entry.
                        if (inbox > 0L) {
                            accountInfoJSONObject.put("inbox", inbox);
                        }
                        if (outbox > 0L) {
                            accountInfoJSONObject.put("outbox", outbox);
                        }
                        if (recipientsCount > 0) {
                            accountInfoJSONObject.put("recipients_count", recipientsCount);
                        }
                        if (decrypted > 0) {
                            accountInfoJSONObject.put("decrypted", decrypted);
                        }
                        if (encrypted > 0) {
                            accountInfoJSONObject.put("encrypted", encrypted);
                        }
                        if (manageMessagesCount > 0) {
                            accountInfoJSONObject.put("manage_message_count", manageMessagesCount);
                        }
                        if (manageMessagesUsageCount > 0) {
                            accountInfoJSONObject.put("manage_usage_count", manageMessagesUsageCount);
                        }
                    }

                }

                // uuid_reset is added after hashing, so it never affects the change check.
                if (reset > 0) {
                    callHomeInfoJSONObject.put("uuid_reset", reset);
                }

                // On a JSON or SQL failure, callHomeInfo is cleared and nothing is sent.
                callHomeInfo = callHomeInfoJSONObject.toString();
            } catch (SQLException e) {
                ApplicationContext.getAppComponent().warn(CallHomeAsyncRequest.class.getName() + ".process: " + ExceptionUtils.getFullStackTrace(e));
                callHomeInfo = null;
            } catch (JSONException e) {
                ApplicationContext.getAppComponent().warn(CallHomeAsyncRequest.class.getName() + ".process: " + ExceptionUtils.getFullStackTrace(e));
                callHomeInfo = null;
            }
            if (callHomeInfo == null)
                return;

            ByteArrayOutputStream byteOutput = new ByteArrayOutputStream(callHomeInfo.length());
            byte[] callHomeInfoBytes = null;
            try {
                GZIPOutputStream compressStream = new GZIPOutputStream(byteOutput);
                // getBytes uses the platform default charset, and closing the gzip stream before
                // toByteArray writes its trailer so the bytes form complete gzip data.
                compressStream.write(callHomeInfo.getBytes());
                compressStream.close();
                callHomeInfoBytes = byteOutput.toByteArray();
                byteOutput.close();
            } catch (IOException e) {
                ApplicationContext.getAppComponent().onMessage(CallHomeAsyncRequest.class.getName() + ".process: " + ExceptionUtils.getFullStackTrace(e));
            }

            if (callHomeInfoBytes == null)
                return;

            String encodedCallHomeInfo = null;
            try {
                encodedCallHomeInfo = Base642.encodeBytesToCharset(callHomeInfoBytes, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                ApplicationContext.getAppComponent().onMessage(CallHomeAsyncRequest.class.getName() + ".process: " + ExceptionUtils.getFullStackTrace(e));
            }

            if (encodedCallHomeInfo == null)
                return;

            // Base64 characters are replaced to keep the data URL safe.
            String url = "https://res.vendor.example/keyserver/clientinfo/" + "v=1&data=" + encodedCallHomeInfo.replaceAll("=", "!").replaceAll(Pattern.quote("+"), "-").replaceAll("/", ".");

            // In the URL built above, Pattern.quote keeps + literal because replaceAll takes a
            // regex, so a+b/c= becomes a-b.c!. sendRequest reports no outcome, so the reset
            // counter, hash and send date are stored whether or not the server answered.
            sendRequest(url);
            appPrefsEditor.putInt(serviceComponents.getStorage().getString(R.string.prefkey_call_home_uuid_reset), 0);
            // A send made only because of the 30-day timeout keeps the stored hash, which still
            // matches the current snapshot.
            if (callHomeInfoHash != null)
                appPrefsEditor.putString(serviceComponents.getStorage().getString(R.string.prefkey_call_home_hash), callHomeInfoHash);
            // This single commit writes the new uuid, reset counter, hash and send date together.
            appPrefsEditor.putLong(serviceComponents.getStorage().getString(R.string.prefkey_call_home_sent_date), now).commit();
        }
    }


    /**
     * Issues a GET to the given URL and ignores the response body; malformed URLs and connection
     * errors are only logged.
     */
    public void sendRequest(String url)
    {
        URL postUrl = null;

        try {
            postUrl = new URL(url);
        } catch (MalformedURLException e) {
            ApplicationContext.getAppComponent().onMessage(CallHomeAsyncRequest.class.getName() + ".send: " + ExceptionUtils.getFullStackTrace(e));
        }

        if (postUrl != null) {
            try {
                HttpURLConnection connection = null;

                // Both branches open the same connection; the https branch only casts it to
                // HttpsURLConnection.
                if ("https".equals(postUrl.getProtocol())) {
                    connection = (HttpsURLConnection)postUrl.openConnection();
                }
                else {
                    connection = (HttpURLConnection)postUrl.openConnection();
                }

                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");

                connection.setUseCaches(false);

                connection.setDoOutput(true);

                connection.setRequestMethod("GET");
                InputStream in = null;
                try {
                    // getResponseCode is what actually sends the request, and statuses from 400 up
                    // give their body through getErrorStream instead of getInputStream.
                    if (connection.getResponseCode() >= 400) {
                        in = connection.getErrorStream();
                    }
                    else {
                        in = connection.getInputStream();
                    }
                    if (in == null)
                        return;
                } catch (IOException e) {
                    ApplicationContext.getAppComponent().onMessage(CallHomeAsyncRequest.class.getName() + ".send: " + ExceptionUtils.getFullStackTrace(e));
                } finally {
                    // The connection is disconnected only when a stream was obtained, and that
                    // stream is never read.
                    if (in != null)
                        connection.disconnect();
                }
            } catch (IOException e) {
                ApplicationContext.getAppComponent().onMessage(CallHomeAsyncRequest.class.getName() + ".send: " + ExceptionUtils.getFullStackTrace(e));
            }
        }
    }


    @Override
    public String getSessionId()
    {
        return null;
    }


    public String getDeviceName()
    {
        // Avoids repeating the manufacturer when the model already starts with it: Maker with
        // model Maker X1 gives the brand plus Maker X1, and model X1 gives the brand plus Maker X1
        // too.
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        if (model.startsWith(manufacturer)) {
            return Build.BRAND + " " + model;
        }
        return Build.BRAND + " " + manufacturer + " " + model;
    }


    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags)
    {
    }
}

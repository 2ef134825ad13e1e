/*
 * Base class for SDK requests, with helpers that their execute methods share. It turns a server
 * status response into a map of feature flags. It keeps string counters in SharedPreferences and
 * caches or clears a remembered password together with an expiry time. It also holds the listener
 * that subclasses give to their workers. Every helper reads its preference keys and defaults
 * through the ServiceComponents storage resources.
 */
package com.cisco.bce.asyncRequests;

import android.content.SharedPreferences;

import com.cisco.bce.R;
import com.cisco.bce.applicationController.ApplicationContext;
import com.cisco.bce.applicationController.ServiceException;
import com.cisco.bce.dbObject.Account;
import com.cisco.bce.h.EncryptionPrefs;
import com.cisco.bce.model.Auth;
import com.cisco.bce.preference.PreferenceUtils;
import com.cisco.bce.service.ServiceComponents;
import com.cisco.bce.service.ServiceHost2;
import com.cisco.bce.service.listener.RequestListener;
import com.cisco.bce.uri.UriBuilder;
import com.norsarix.keyserver.response.MapResponse;

import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.exception.ExceptionUtils;

public abstract class SdkAsyncRequest extends BaseRequest {

    private RequestListener listener;

    /**
     * Fetches the server status and returns a map that always holds "StatusCode" plus recall and
     * read-by flags whose keys have the encryption prefix removed. The flags are "1" or "0". The
     * localized-text key keeps its prefix and appears, as "true", only when the server enables it.
     */
    public Map buildSupportStatus(ServiceHost2 host, EncryptionPrefs prefs,
            Map params, String serverName) throws ServiceException {
        Map authInfo = new HashMap();
        MapResponse supportStatusResponse = host.getController().fetchStatus(serverName, params);

        String supportRecallKey = host.getServices().getStorage().getString(R.string.prefkey_support_recall);
        String supportReadByKey = host.getServices().getStorage().getString(R.string.prefkey_support_readby);

        // The short code is stored as a decimal string, so status 3 gives "3".
        short recallEnabledStatus = supportStatusResponse.getStatusCode();
        authInfo.put("StatusCode", String.valueOf(recallEnabledStatus));
        // status 3 reports both features as unsupported
        if (recallEnabledStatus == 3) {
            authInfo.put(prefs.stripEncryptionPrefix(supportReadByKey), "0");
            authInfo.put(prefs.stripEncryptionPrefix(supportRecallKey), "0");
        } else {
            //LocalizedText
            Map parameters = supportStatusResponse.getParameters();
            String featureLocalizedText = host.getServices().getStorage().getString(R.string.prefkey_feature_localized_text);
            Object localizedTextEnabled = parameters.get(featureLocalizedText);
            if ("true".equals(localizedTextEnabled)) {
                authInfo.put(featureLocalizedText, "true");
                ApplicationContext.getAppComponent().onMessage(SdkAsyncRequest.class.getName() + " featureLocalizedText: true");
            }
            //Recall
            Object setRecallEnabled = parameters.get("feature.setinfo");
            Object getRecallEnabled = parameters.get("feature.getinfo");

            // Only String values equal to "true" count. A missing key, or any other value, gives
            // "0". Recall needs both set and get enabled, so set "true" with get absent gives "0".
            if ("true".equals(setRecallEnabled)
                    && "true".equals(getRecallEnabled)) {
                authInfo.put(prefs.stripEncryptionPrefix(supportRecallKey), "1");
            } else {
                authInfo.put(prefs.stripEncryptionPrefix(supportRecallKey), "0");
            }
            //ReadBy
            Object readByEnabled = parameters.get("feature.readByEnabled");
            if ("true".equals(readByEnabled)) {
                authInfo.put(prefs.stripEncryptionPrefix(supportReadByKey), "1");
            } else {
                authInfo.put(prefs.stripEncryptionPrefix(supportReadByKey), "0");
            }
        }
        return authInfo;
    }

    public void setListener(RequestListener listener) {
        this.listener = listener;
    }

    /**
     * Shortcut that adds exactly 1.
     */
    public void increaseCallHomeCounter(ServiceComponents componentsService,EncryptionPrefs encryptionPrefs, String preferenceKey, String counterPrefKey) {
        increaseCallHomeCounterBy(componentsService, encryptionPrefs, preferenceKey, counterPrefKey, 1);
    }

    /**
     * Reads the counter as a string, with "0" when it is absent. A value that does not parse is
     * logged and counted as 0, so "abc" with by 2 becomes "2", and "7" with by 2 becomes "9". Int
     * addition past Integer.MAX_VALUE wraps to a negative number.
     */
    public void increaseCallHomeCounterBy(ServiceComponents componentsService, EncryptionPrefs encryptionPrefs, String preferenceKey, String counterPrefKey,
                                          int by) {
        SharedPreferences preferences = componentsService.getPreferences(preferenceKey);
        // Obtain the current counter value
        String currentValue = preferences.getString(counterPrefKey, "0");
        ApplicationContext.getAppComponent().onMessage(SdkAsyncRequest.class.getName() + ".increaseCallHomeCounter: "+counterPrefKey+" : "+currentValue);
        int intCurrentValue = 0;
        try {
            intCurrentValue = Integer.parseInt(currentValue);
        } catch (NumberFormatException numberFormatException) {
            ApplicationContext.getAppComponent().onMessage(SdkAsyncRequest.class.getName() + ".increaseCallHomeCounter: "+ExceptionUtils.getFullStackTrace(numberFormatException));
        }
        // Increase it by the given amount
        SharedPreferences.Editor preferencesEditor = preferences.edit();

        // The value is staged on the editor through PreferenceUtils, and commit writes it
        // synchronously before the method returns.
        PreferenceUtils.putPreferenceValue(componentsService.getStorage(),preferencesEditor, counterPrefKey, String.valueOf(intCurrentValue + by));
        preferencesEditor.commit();
    }

    //Helper method to store auth cache date
    public void storeAuthCache(ServiceComponents componentsService, Auth auth, String cacheKey,String preferenceKey) {
        SharedPreferences preferences = componentsService.getPreferences(preferenceKey);
        long cachePasswordMax = preferences.getLong(componentsService.getStorage().getString(R.string.prefkey_cache_password_max),
                Long.parseLong(componentsService.getStorage().getString(R.string.pref_dv_cache_password_max)));
        long cachePasswordMin = preferences.getLong(componentsService.getStorage().getString(R.string.prefkey_cache_password_min),
                Long.parseLong(componentsService.getStorage().getString(R.string.pref_dv_cache_password_min)));
        String cachePasswordKey = componentsService.getStorage().getString(R.string.prefkey_cache_password);
        long cachePasswordDefault = Long.parseLong(componentsService.getStorage().getString(R.string.pref_dv_cache_password));
        long cachePassword = preferences.getLong(cachePasswordKey, cachePasswordDefault);
        if (auth.isRememberMe()) {
            //Save password to cache directory
            componentsService.writeUriData(UriBuilder.passwordUri(cacheKey), auth.getPassword().getBytes(Charset.forName("UTF-8")));
            // A maximum of -1 is the only case that stores true as the last argument, while 0
            // stores false. Both store the current time with no minutes added.
            if (cachePasswordMax == -1) {
                componentsService.storeValue(cacheKey, "",0 + System.currentTimeMillis(), true);
            } else if (cachePasswordMax == 0) {
                componentsService.storeValue(cacheKey, "",0 + System.currentTimeMillis(), false);
            } else {
                //valid password cache values are
                // -1 means no expiration
                // 0 no caching
                // positive values for minutes
                long computedCachePassword = cachePassword;
                // A length outside the range from the minimum to the maximum falls back to the
                // default. For example, with a minimum of 5 and a maximum of 60, a length of 30 is
                // kept and gives now plus 1,800,000 ms, while 90 uses the default.
                if (cachePassword < cachePasswordMin || cachePassword > cachePasswordMax) {
                    computedCachePassword = cachePasswordDefault;
                }
                // Minutes are turned into milliseconds by multiplying by 60 and then by 1000.
                componentsService.storeValue(cacheKey, "", System.currentTimeMillis() + computedCachePassword * 60 * 1000, false);
            }
        } else {
            //Clear any previous cache
            clearAuthCache(componentsService, cacheKey);
        }
    }

    //Helper method that clears auth cache data
    public void clearAuthCache(ServiceComponents componentsService, String cacheKey) {
        componentsService.writeUriData(UriBuilder.passwordUri(cacheKey), "".getBytes(Charset.forName("UTF-8")));
    }

    /**
     * The base class has no account. Subclasses that hold one override this.
     */
    public Account getAccount() {
        return null;
    }

    public RequestListener  getListener() {
        return listener;
    }
}

/*
 * Refreshes each server's read-by preference from the options that server reports. execute walks
 * every account and each of its secure accounts that is not offline, derives a preference domain
 * from the config URI, and builds request parameters from that domain's preferences using the
 * EncryptionPrefs held in keys. Options are fetched once per server name through
 * fetchServerOptions and cached in a map for the rest of the run, and each server gets a
 * notification id in the order its first fetch succeeded. applyReadByOption compares the stored
 * support flag with the server's feature.readByEnabled option, flips the flag when they disagree
 * and dispatches a notification. A failure for one secure account is logged and the loop goes on
 * to the next.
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
import com.cisco.bce.dbObject.Account;
import com.cisco.bce.dbObject.SecureAccount;
import com.cisco.bce.db.DatabaseManager;
import com.cisco.bce.h.EncryptionPrefs;
import com.cisco.bce.holder.ValueHolder;
import com.cisco.bce.model.AndroidEnvelopeContent;
import com.cisco.bce.model.AndroidEnvelopeCover;
import com.cisco.bce.model.Auth;
import com.cisco.bce.model.Request;
import com.cisco.bce.preference.PreferenceUtils;
import com.cisco.bce.service.ServiceBridge;
import com.cisco.bce.service.ServiceHost2;
import com.cisco.bce.service.operations.NotificationOperation;
import com.cisco.bce.service.operations.Operation;
import com.cisco.bce.uri.UriBuilder;
import com.norsarix.keyserver.response.MapResponse;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.exception.ExceptionUtils;

public class GetKeyserverVersionAsyncRequest extends SdkAsyncRequest {
  private Auth auth;
  private Request request;
  private AndroidEnvelopeCover envelopeCover;
  private AndroidEnvelopeContent envelopeContent;
  private String label;

  public GetKeyserverVersionAsyncRequest() {
  }

  /**
   * Reads fields in the order writeToParcel writes them (auth, request, cover, content, label);
   * changing one side without the other misaligns the parcel.
   */
  public GetKeyserverVersionAsyncRequest(final Parcel in) {
    this.auth = in.readParcelable(Auth.class.getClassLoader());
    this.request = in.readParcelable(Request.class.getClassLoader());
    this.envelopeCover = in.readParcelable(AndroidEnvelopeCover.class.getClassLoader());
    this.envelopeContent = in.readParcelable(AndroidEnvelopeContent.class.getClassLoader());
    this.label = in.readString();
  }

  public static final Parcelable.Creator CREATOR = new GetKeyserverVersionAsyncRequestCreator();

  @Override
  public Request getRequest() {
    return request;
  }

  /**
   * A non-zero response code or a null parameter map becomes ControllerException; execute then
   * logs a warning and caches nothing for that server, so a later secure account on the same
   * server triggers another fetch.
   */
  public Map fetchServerOptions(final ServiceHost2 serviceHost, final Map parameters, final String host) throws ControllerException {
    final MapResponse response = serviceHost.getController().fetchStatus(host, parameters);
    if (response.getCode() != 0) {
      throw new ControllerException("Sdk operation returned code " + (int) response.getCode());
    }

    final Map map = response.getParameters();
    if (map == null) {
      throw new ControllerException("Server options map is null");
    }
    else {
      return map;
    }
  }

  @Override
  public void setRequest(final Request request) {
    this.request = request;
  }

  /**
   * Looks up three read-by values in parameters by their resource keys with the encryption prefix
   * removed, and writes the preferences stored under accountLabel. If any of the three values is
   * missing, the equals calls below throw NullPointerException, which execute's general handler
   * logs.
   */
  public void applyReadByOption(final ServiceBridge serviceBridge, final ServiceHost2 serviceHost, final EncryptionPrefs keyhandler, final String accountLabel, final Map parameters, final Map options, final String domain, final int notificationId) {
    final String keyReadByDisplay = serviceHost.getServices().getContext().getString(R.string.prefkey_default_readby_display);
    final String keyReadByDefault = serviceHost.getServices().getContext().getString(R.string.prefkey_default_readby);
    final String keySupportReadBy = serviceHost.getServices().getContext().getString(R.string.prefkey_support_readby);

    final String supportReadByValue = (String) parameters.get(keyhandler.stripEncryptionPrefix(keySupportReadBy));
    final String readByDisplay = (String) parameters.get(keyhandler.stripEncryptionPrefix(keyReadByDisplay));
    final String readByDefault = (String) parameters.get(keyhandler.stripEncryptionPrefix(keyReadByDefault));

    final SharedPreferences perferences = serviceHost.getServices().getPreferences(accountLabel);
    final SharedPreferences.Editor editor = perferences.edit();

    // When the display is hidden and the default is "0", the stored flag is left unchanged and
    // nothing is sent.
    if (readByDisplay.equals("hidden") && readByDefault.equals("0")) {
      return;
    }
    else if (supportReadByValue.equals("1") && !"true".equals(options.get("feature.readByEnabled"))) {
      PreferenceUtils.putPreferenceValue(serviceHost.getServices().getStorage(), editor, keySupportReadBy, "0");
      // Commits synchronously so the new flag is saved before the notification goes out.
      editor.commit();

      NotificationOperation op = new NotificationOperation();
      op.setNotificationId(notificationId);
      op.setDomain(domain);
      op.setMessage(serviceHost.getServices().getContext().getString(R.string.label_readby_disabled));

      Bundle databaseBundle = new Bundle();
      databaseBundle.putParcelable(Operation.class.getName(), op);

      // The operation is passed to the bridge inside a bundle keyed by Operation's class name.
      serviceBridge.dispatch(databaseBundle);
    }
    else if (supportReadByValue.equals("0") && "true".equals(options.get("feature.readByEnabled"))) {
      PreferenceUtils.putPreferenceValue(serviceHost.getServices().getStorage(), editor, keySupportReadBy, "1");
      editor.commit();

      NotificationOperation op = new NotificationOperation();
      op.setNotificationId(notificationId);
      op.setDomain(domain);
      op.setMessage(serviceHost.getServices().getContext().getString(R.string.label_readby_enabled));

      Bundle databaseBundle = new Bundle();
      databaseBundle.putParcelable(Operation.class.getName(), op);

      serviceBridge.dispatch(databaseBundle);
    }
  }

  @Override
  public void execute(final ServiceBridge serviceBridge, final ServiceHost2 serviceHost, final ValueHolder keys, final byte[] content, final Bundle extras) {
    // Without keys or an EncryptionPrefs value, execute returns before reading any account.
    if (keys == null) {
      return;
    }

    EncryptionPrefs keyhandler = keys.getValue();
    if (keyhandler == null) {
      return;
    }

    // Falls back to a blank Request so getHost can still be called; the host is passed to every
    // options fetch.
    Request request = this.request;
    if (request == null) {
      request = new Request();
    }

    if (envelopeCover == null) {
      new AndroidEnvelopeCover();
    }

    String host = request.getHost();

    final Map<String, Map> optionsMap = new HashMap<>();
    final Map<String, Integer> notificationIdMap = new HashMap<>();
    // Accounts come from the services database, while each account's secure accounts come from
    // DatabaseManager.
    final List<Account> accountList = serviceHost.getServices().getDatabase().getAccountDao().getAll();

    for (final Account account : accountList) {
      final List<SecureAccount> secureAccounts = DatabaseManager.getDatabase().getContactDao().listByAccount(account.getId());

      if (secureAccounts == null || secureAccounts.isEmpty()) {
        continue;
      }

      for (final SecureAccount secureAccount : secureAccounts) {
        try {
          // Servers named "offline" are skipped; a null server name throws NullPointerException,
          // which is logged for that secure account only.
          if (!secureAccount.getServer().equals("offline")) {
            final Uri configUri = UriBuilder.configUri(account.getLabel() + "_" + secureAccount.getServer());
            final String resolvedDomain = configUri.getAuthority() + "/" + configUri.getPath();
            final Map parameters = keyhandler.buildRequestParams(serviceHost.getServices().getPreferences(resolvedDomain));

            // Empty parameters mean nothing to send, so no options are fetched or applied for that
            // domain.
            if (parameters.size() > 0) {
              final String accountLabel = secureAccount.getServer();
              // Options are cached by server name, so secure accounts sharing a server share one
              // fetch and one notification id.
              Map options = optionsMap.get(accountLabel);
              if (options == null) {
                options = fetchServerOptions(serviceHost, parameters, host);
                optionsMap.put(accountLabel, options);
                // Ids follow the order of successful first fetches: the first server gets 1, the
                // second gets 2.
                notificationIdMap.put(accountLabel, notificationIdMap.size() + 1);
              }

              // Preferences are written under the resolved domain, while the server name is passed
              // as the notification's domain.
              applyReadByOption(serviceBridge, serviceHost, keyhandler, resolvedDomain, parameters, options, accountLabel, notificationIdMap.get(accountLabel));
            }
          }
        }
        catch (final ControllerException e) {
          ApplicationContext.getAppComponent().warn(GetKeyserverVersionAsyncRequest.class.getName() + ".process: " + ExceptionUtils.getFullStackTrace(e));
        }
        catch (final Exception e) {
          ApplicationContext.getAppComponent().onMessage(GetKeyserverVersionAsyncRequest.class.getName() + ".process: " + ExceptionUtils.getFullStackTrace(e));
        }
      }
    }
  }

  @Override
  public String getSessionId() {
    // The label serves as the session id and is carried across the parcel.
    return label;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  /**
   * Field order here must match the Parcel constructor: auth, request, cover, content, then label.
   */
  @Override
  public void writeToParcel(final Parcel out, final int flags) {
    out.writeParcelable((Parcelable) this.auth, 0);
    out.writeParcelable((Parcelable) this.request, 0);
    out.writeParcelable((Parcelable) this.envelopeCover, 0);
    out.writeParcelable((Parcelable) this.envelopeContent, 0);
    out.writeString(this.label);
  }
}

/*
 * Shows and edits the settings kept in one secure account's own preference file, whose name comes
 * from the account passed in the fragment arguments. onCreate selects that file and starts a
 * service that reads server locales. Each onResume clears and reinflates the screen, applies the
 * shared group update and offline handling, and finally runs configurePreferences. That method
 * prunes entries by plugin edition and locale state, sets summaries and duration limits, and
 * registers this fragment as change listener. onPreferenceChange then checks each edit, rejects a
 * bad diagnostic address or an out-of-range cache duration by returning false, and keeps derived
 * values such as the cache expiry and the short default-locale key in step.
 */
package com.cisco.bce.preference;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;
import android.preference.PreferenceGroup;
import android.widget.Toast;

import com.cisco.bce.R;
import com.cisco.bce.applicationController.AlarmScheduler;
import com.cisco.bce.applicationController.ApplicationContext;
import com.cisco.bce.applicationController.ContentStorage;
import com.cisco.bce.applicationController.ControllerType;
import com.cisco.bce.applicationController.StorageListener;
import com.cisco.bce.dbObject.SecureAccount;
import com.cisco.bce.fragment.AlertDialogFragment;
import com.cisco.bce.fragment.ScreenId;
import com.cisco.bce.h.PreferenceConverter;
import com.cisco.bce.service.ReadServerLocalesService;
import com.cisco.bce.ui.SettingsPhone;
import com.cisco.bce.widget.validator.EmailValidator;

import java.util.HashSet;
import java.util.Set;
import java.util.TreeSet;

/**
 * Fragment of secure account settings.
 */
public class SecureAccountSettingsFragment extends PreferenceFragment implements Preference.OnPreferenceChangeListener {
  /* ------------------------------------------------------------------------------ *
   *  Fields
   * ------------------------------------------------------------------------------ */

  /**
   * Listener used to store the cached password entry when its duration changes.
   */
  private StorageListener cacheManager;

  /**
   * Account object for which we are displaying settings.
   */
  private SecureAccount account;

  /* ------------------------------------------------------------------------------ *
   *  Initialization and Configuration Methods
   * ------------------------------------------------------------------------------ */

  /**
   * Called when the Fragment is first created.  Programmatically sets
   * the shared preference file name and starts reading the server locales.
   */
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    getActivity().setTitle(R.string.secure_account_settings_title);
    // The arguments must carry the account parcel under the SecureAccount class name, otherwise
    // the next line throws a NullPointerException.
    account = getArguments().getParcelable(SecureAccount.class.getName());
    // Must run before any preference is inflated, because the screen built in onResume reads and
    // writes the file named by the account's config path.
    getPreferenceManager().setSharedPreferencesName(account.getConfigPath());
    cacheManager = new AlarmScheduler(getActivity());
    // read locale information from the server
    Bundle b = new Bundle();
    // The service is started on every creation with the account id as its only extra.
    b.putLong("accountId", account.getAccountId());
    Intent msgContentIntent = new Intent(getActivity(), ReadServerLocalesService.class);
    msgContentIntent.putExtras(b);
    getActivity().startService(msgContentIntent);
  }

  /**
   * Called when a preference is changed for the fragment.  The value is checked
   * and the summary is updated for the preference.
   */
  @Override
  public boolean onPreferenceChange(Preference pref, Object newValue) {
    boolean returnValue = true;

    /* check to see if the value is valid */
    String key = pref.getKey();
    // The diagnostic address is the only key validated here; every other key takes the else
    // branch, which refreshes the summary first whenever one is formatted.
    if (key.equals(getString(R.string.prefkey_diagnostic_email))) {
      String emailAddr = newValue.toString().trim();
      EmailValidator emailValidator = new EmailValidator();
      // An empty address stays allowed: the diagnostic mail then lets the user pick the recipient.
      if (emailAddr.isEmpty() || emailValidator.isValid(emailAddr)) {
        String summary = PreferenceUtils.formatPreferenceSummary(pref.getContext(), pref, String.valueOf(newValue));
        if (summary != null) {
          pref.setSummary(summary);
        }
        returnValue = true;
      } else {
        Toast.makeText(getActivity(), getString(R.string.msg_invalid_email), Toast.LENGTH_SHORT).show();
        // Returning false makes the preference framework discard the new value, so the stored
        // address and summary stay as they were.
        returnValue = false;
      }
    } else {
      // update pref summary if it has any
      String summary = PreferenceUtils.formatPreferenceSummary(pref.getContext(), pref, String.valueOf(newValue));
      if (summary != null) {
        pref.setSummary(summary);
      }
      // find out it's which preference
      if (key.equals(getString(R.string.prefkey_cache_password))) {
        // The duration is checked against minute limits stored in the account file, with resource
        // defaults used when they are absent.
        SharedPreferences prefs = pref.getSharedPreferences();
        ContentStorage storage = (ContentStorage) ApplicationContext.getStorage(ControllerType.STORAGE);
        String emailAddr = prefs.getString(getString(R.string.prefkey_account_email), "");
        String serverAddr = prefs.getString(getString(R.string.prefkey_account_server), "");
        // get MAX, MIN cache password value
        long max = prefs.getLong(getString(R.string.prefkey_cache_password_max), Long.parseLong(getResources().getString(R.string.pref_dv_cache_password_max)));
        long min = prefs.getLong(getString(R.string.prefkey_cache_password_min), Long.parseLong(getResources().getString(R.string.pref_dv_cache_password_min)));
        // The value is treated as minutes: 60 * value * 1000 turns it into milliseconds, so 15
        // gives an expiry 900,000 ms after now.
        long value = ((Long) newValue);
        // Zero clears the account's cached password at once, before any expiry entry below is
        // written.
        if (value == 0) {
          // clear cached password
          AccountPreferenceHandler.clearAccountPassword(emailAddr, serverAddr);
        }
        // With max at -1 neither range check runs, and this is the only branch that passes true as
        // the last argument to onValueStored.
        if (max == -1) {
          // no maximum configured
          cacheManager.onValueStored(storage, emailAddr + "_" + serverAddr, "", ((60 * value * 1000)
              + System.currentTimeMillis()), true);
        } else if (max == 0) {
          // forbid cache all the time
          cacheManager.onValueStored(storage, emailAddr + "_" + serverAddr, "", (0 + System.currentTimeMillis()), false);
          // With max at 0 the expiry is set to the current time and every change is rejected,
          // whatever value was picked.
          Toast.makeText(getActivity(), R.string.msg_cache_password_forbidden_by_admin, Toast.LENGTH_SHORT).show();
          returnValue = false;
        } else {
          cacheManager.onValueStored(storage, emailAddr + "_" + serverAddr, "", ((60 * value * 1000)
              + System.currentTimeMillis()), false);

          // A value of -1 is exempt from the minimum; with min 5 and max 60, 3 is rejected here,
          // 90 by the next test, while 30 and -1 are accepted.
          if (value < min && value != -1) {
            Toast.makeText(getActivity(), R.string.msg_cache_password_less_minimum, Toast.LENGTH_SHORT).show();
            returnValue = false;
          } else if (value > max) {
            Toast.makeText(getActivity(), R.string.msg_cache_password_more_maximum, Toast.LENGTH_SHORT).show();
            returnValue = false;
          } else {
            returnValue = true;
          }
        }
      } else if (pref.getKey().equals(
          getString(R.string.prefkey_locales))) {
        String defLocale = "";
        ListPreference defLocalePref = (ListPreference) pref;
        SharedPreferences prefs = pref.getSharedPreferences();
        // Reads the summary as it stands after the update above, then uses that label as a key in
        // the same file to find the value saved for it.
        String defLocaleLabel = (String) defLocalePref.getSummary();
        if (!defLocaleLabel.equals(getResources().getString(R.string.label_default_locale))) {
          // When the summary is the default-locale label, defLocale stays empty and an empty short
          // key is written.
          defLocale = prefs.getString(defLocaleLabel, "");
        }
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(getString(R.string.prefkey_default_locale_short), defLocale);
        // commit writes synchronously, so the short key is stored before this method returns.
        editor.commit();
      }
    }
    // returnValue starts true, so keys with no branch above are always accepted.
    return returnValue;
  }

  /* ------------------------------------------------------------------------------ *
   *  Methods to inform user on screen for admin override of the preferences
   * ------------------------------------------------------------------------------ */

  private void notifyLocalesNotArranged(SharedPreferences prefs) {
    // The flag written at the end makes every later call skip the dialog while it stays true.
    if (!prefs.getBoolean(getResources().getString(R.string.prefkey_user_informed_about_locales), false)) {
      String accountEmail = prefs.getString(getResources().getString(R.string.prefkey_account_email), "");
      String server = prefs.getString(getResources().getString(R.string.prefkey_account_server), "");
      AlertDialogFragment armFrag = AlertDialogFragment.newInstanceWithPlainMessage(0,
          getResources().getString(R.string.msg_locales_not_received, accountEmail, server),
          R.string.reply_ok, 0, null);
      // Only these two host types show the alert; for any other host no dialog appears, yet the
      // flag is still set afterwards.
      if (getActivity() instanceof SettingsPhone) {
        ((SettingsPhone) getActivity()).replaceFragment(0, armFrag, ScreenId.ALERT_LOCALES_NOT_ARRANGED.name());
      } else if ((PreferenceActivity) getActivity() instanceof BaseBCEPreferenceActivity) {
        ((BaseBCEPreferenceActivity) getActivity()).addFragment(0, armFrag, ScreenId.ALERT_LOCALES_NOT_ARRANGED.name());
      }
      prefs.edit().putBoolean(getResources().getString(R.string.prefkey_user_informed_about_locales), true).commit();
    }
  }

  /* ------------------------------------------------------------------------------ *
   *  Methods for Initialize Preferences
   * ------------------------------------------------------------------------------ */

  /**
   * Configures the preference group passed.  If any sub preference groups are passed
   * they are called recursively.  Initial summary values and limits are set and
   * preference change listeners are added.
   */
  private void configurePreferences(PreferenceGroup rootPref) {
    SharedPreferences sharePreferences = rootPref.getSharedPreferences();
    // The plugin edition drives pruning: "decrypt" drops the message settings group and anything
    // other than "encrypt" drops the locales list, both compared ignoring case.
    String editional = sharePreferences.getString(getResources().getString(R.string.prefkey_plugin_edition),
        getResources().getString(R.string.pref_dv_plugin_edition));
    for (int i = 0; i < rootPref.getPreferenceCount(); i++) {
      Preference pref = rootPref.getPreference(i);
      /*
       * Register a listener to monitor changes to the preference.
       */
      pref.setOnPreferenceChangeListener(this);
      // Groups are handled before their own summary and key checks, and each group that stays is
      // configured recursively, so listeners reach every nested preference.
      if (pref instanceof PreferenceGroup) {
        if (pref.getKey().equals(getString(R.string.prefkey_message_settings))) {
          if (editional.equalsIgnoreCase("decrypt")) {
            rootPref.removePreference(pref);
            // The loop index is stepped back after a removed entry, so the next preference that
            // shifts into slot i is still configured.
            i--;
            continue;
          }
        } else if (pref.getKey().equals(getString(R.string.prefkey_account))) {
          // Every child of the account category is disabled, making those entries read-only,
          // before the recursive call configures them.
          PreferenceCategory cat = (PreferenceCategory) pref;
          for (int itemNumber = 0; itemNumber < ((PreferenceCategory) pref).getPreferenceCount(); itemNumber++) {
            cat.getPreference(itemNumber).setEnabled(false);
          }
        }
        /* Recursively call this method on sub-categories */
        configurePreferences((PreferenceGroup) pref);
      }
      
      // update summary for pref item if necessary
      String summary = PreferenceUtils.formatPreferenceSummary(pref.getContext(), pref, 
          PreferenceUtils.getPreferenceValue(getPreferenceScreen().getSharedPreferences(), pref));
      // The value comes from the screen's file, which onCreate pointed at the account's config
      // path; a null summary leaves the inflated one in place.
      if (summary != null) {
        pref.setSummary(summary);
      }
      // initialize certain preference item
      if (pref.getKey().equals(getString(R.string.prefkey_cache_password))) {
        // Limits are stored in minutes but the duration preference takes milliseconds: a max of
        // 480 becomes 480 * 60 * 1000 = 28,800,000.
        long max = sharePreferences.getLong(getString(R.string.prefkey_cache_password_max),
                                          Long.parseLong(getResources().getString(R.string.pref_dv_cache_password_max)));
        long min = sharePreferences.getLong(getString(R.string.prefkey_cache_password_min),
                                          Long.parseLong(getResources().getString(R.string.pref_dv_cache_password_min)));

        ((DurationPreferenceWithSwitch) pref).setMaxValue(max * 60 * 1000);
        ((DurationPreferenceWithSwitch) pref).setMinValue(min * 60 * 1000);
      } else if (pref.getKey().equals(getString(R.string.prefkey_locales))) {
        // Each removal below steps i back as the message settings branch does; no continue is
        // needed because nothing follows in this iteration.
        if (!editional.equalsIgnoreCase("encrypt")) {
          rootPref.removePreference(pref);
          i--;
        } else if (!sharePreferences.getBoolean(
                getResources().getString(R.string.prefkey_feature_localized_text_arranged), false)) {
        // locale settings have not been received yet
        rootPref.removePreference(pref);
        i--;
        // The user is told through a one-time dialog that the locale settings have not yet been
        // received.
        notifyLocalesNotArranged(sharePreferences);
      } else if ("false".equals(sharePreferences.getString(
                getResources().getString(R.string.prefkey_encryption_feature_localized_text), "false"))) {
        // A missing localized-text value defaults to "false", so the list is removed unless the
        // file holds another string.
        rootPref.removePreference(pref);
        i--;
      } else {
        String defLocale = sharePreferences.getString(getString(R.string.prefkey_default_locale_short), "");
        ListPreference defLocalePref = (ListPreference) pref;

        Set<String> setOfLocales = new HashSet<String>();
        // getStringSet returns the empty set built above when no locale set is stored, and the
        // TreeSet copy orders the labels in natural String order.
        setOfLocales = sharePreferences.getStringSet(getString(R.string.prefkey_locales_set), setOfLocales);
        Set<String> setOfSortedLocales = new TreeSet<String>(setOfLocales);

        String defaultLocalePrefValue = getResources().getString(R.string.label_default_locale);
        CharSequence[] entries;
        CharSequence[] entryValues;
        // A single locale offers no choice, so fewer than two labels sends control to the removal
        // below.
        if (setOfSortedLocales.size() > 1) {
          CharSequence[] oldEntries;
          oldEntries = defLocalePref.getEntries();
          // The array keeps the inflated entries first and appends the sorted labels: inflated
          // entries [X] and locales {b, a} give [X, a, b].
          entries = new CharSequence[oldEntries.length + setOfLocales.size()];
          int entriesCount = 0;
          for (CharSequence translation : oldEntries) {
            entries[entriesCount] = translation;
            entriesCount++;
          }
          for (String translation : setOfSortedLocales) {
            entries[entriesCount] = translation;
            // Each locale label is also a key in the file; the label whose stored value equals the
            // saved short default becomes the selection, otherwise the default-locale label stays.
            String preferredValue = sharePreferences.getString(translation, "");
            if (preferredValue.equals(defLocale)) {
              defaultLocalePrefValue = translation;
            }
            entriesCount++;
          }
          defLocalePref.setEntries(entries);
          // Entry values are the labels themselves, which is why onPreferenceChange looks the
          // selected label up again to get its stored value.
          entryValues = entries;
          defLocalePref.setEntryValues(entryValues);
          defLocalePref.setDefaultValue(defaultLocalePrefValue);
          defLocalePref.setSummary(defaultLocalePrefValue);
          // Default, summary and current value all get the same label, so the list opens on it.
          defLocalePref.setValue(defaultLocalePrefValue);
        } else {
          rootPref.removePreference(pref);
          i--;
        }
      }
    }
    }
  }

  /* ------------------------------------------------------------------------------ *
   *  Fragment lifecycle events
   * ------------------------------------------------------------------------------ */

  @Override
  public void onResume() {
    super.onResume();
    // remove all present prefs before inflating them again
    if (getPreferenceScreen() != null) {
      // addPreferencesFromResource adds to the existing hierarchy, so clearing first keeps each
      // resume from duplicating every entry.
      getPreferenceScreen().removeAll();
    }
    addPreferencesFromResource(R.xml.secure_account_preferences);
    
    if (getActivity() instanceof MainPreferenceActivity) {
      ((MainPreferenceActivity)getActivity()).showBreadCrumbs(getString(R.string.secure_account_settings_title), null);
    }

    Bundle confBundle = PreferenceConverter.buildReadbyBundle(
        getPreferenceScreen().getSharedPreferences(), getResources());
    PreferenceUtils.updatePreferenceGroup(getPreferenceScreen(), getPreferenceScreen().getSharedPreferences(), null, confBundle);
    
    // offline account
    if (getPreferenceScreen().getSharedPreferences().getString(
        getString(R.string.prefkey_account_server), "").equals("offline")) {
      // An account counts as offline only when its server value is the literal "offline".
      PreferenceUtils.applyOfflineMode(getPreferenceScreen());
    }
    
    // Runs last so pruning, summaries, limits and listeners act on the hierarchy left after the
    // group update and offline steps.
    configurePreferences(getPreferenceScreen());
  }
}

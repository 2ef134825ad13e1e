/*
 * Edits the settings of one account, whose id comes from the "accountId" fragment argument. Every
 * onResume reloads the account, clears the screen, inflates account_preferences and runs
 * initPreferences. initPreferences registers this fragment as the change listener and fills cache
 * size and duration from a SharedPreferences file named after the account label. It also applies
 * each value's editable, readonly or hidden mode and fills the name, secure-account and
 * server-settings entries. onPreferenceChange writes accepted values back to that same file. A
 * zero size or duration is not stored; instead it opens a confirmation dialog.
 */
package com.cisco.bce.preference;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;
import android.preference.PreferenceGroup;

import com.cisco.bce.R;
import com.cisco.bce.applicationController.ApplicationContext;
import com.cisco.bce.applicationController.ContentStorage;
import com.cisco.bce.applicationController.ControllerType;
import com.cisco.bce.db.AccountDao;
import com.cisco.bce.db.DatabaseManager;
import com.cisco.bce.db.label.EmptyLabel;
import com.cisco.bce.dbObject.Account;
import com.cisco.bce.dbObject.SecureAccount;
import com.cisco.bce.emailclient.util.MailAccountUtils;
import com.cisco.bce.fragment.AlertDialogFragment;
import com.cisco.bce.fragment.ScreenId;
import com.cisco.bce.ui.SettingsPhone;

import java.util.List;

public class AccountPreferenceFragment extends PreferenceFragment
   implements Preference.OnPreferenceChangeListener {
   private Preference envelopeSizePreference;
   private Preference envelopeDurationPreference;
   private Account account;
   /**
    * Filled by populateSecureAccounts. Entry i corresponds to the preference keyed
    * "SECURE_ACCOUNT_i".
    */
   List secureAccounts;

   Preference.OnPreferenceClickListener secureAccountClickListener
      = new PreferenceClickListener(this);

   /**
    * Leaves the category untouched, with its placeholder still there, when the DAO returns null or
    * an empty list.
    */
   private void populateSecureAccounts(Preference secureAccountPre) {
      secureAccounts = DatabaseManager.getDatabase().getContactDao().listByAccount(account.getId());
      
      if (secureAccounts == null || secureAccounts.isEmpty()) {
         return;
      }
      
      // The group is assumed to be a PreferenceCategory whose first child is a placeholder. That
      // child is removed only once there is at least one real entry to show.
      PreferenceCategory secPrefCat = (PreferenceCategory) secureAccountPre;
      
      // Remove the placeholder
      secPrefCat.removePreference(secPrefCat.getPreference(0));
      
      Preference pref;
      int i=0;
      for (Object secureAccount : secureAccounts) {
         pref = new Preference(getActivity());
         // The suffix is the encrypt or decrypt label, depending on whether encryption is enabled
         // for this account label and server.
         String enc_dec = (MailAccountUtils.isEncryptionEnabled(getActivity(), account.getLabel(), ((SecureAccount)secureAccount).getServer()) ?
                           getString(R.string.label_encrypt_small) : getString(R.string.label_decrypt_small));
         pref.setTitle(((SecureAccount)secureAccount).getServer() + " - " + enc_dec);
         
         // Keys are numbered from 0 in iteration order, so a key's number is the index into
         // secureAccounts.
         pref.setKey("SECURE_ACCOUNT_"+i++);
         pref.setOnPreferenceClickListener(secureAccountClickListener);
         secPrefCat.addPreference(pref);
      }
   }

   /**
    * The account is looked up again from the argument, and its label names the SharedPreferences
    * file read below. The outer loop walks top-level preferences by index. Any removal is followed
    * by i-- so that the next entry, which shifts into the same slot, is not skipped.
    */
   private void initPreferences(PreferenceGroup preferenceGroup) {
      long accountId = getArguments().getLong("accountId");
      account = DatabaseManager.getDatabase().getAccountDao().findById(accountId);
      SharedPreferences pref =
         getActivity().getSharedPreferences(account.getLabel(), Context.MODE_PRIVATE);

      Preference preference;
      for (int i = 0; i < preferenceGroup.getPreferenceCount(); i++) {
         preference = preferenceGroup.getPreference(i);
         preference.setOnPreferenceChangeListener(this);
         if (preference.getKey().equals(getString(R.string.prefkey_cache_settings))) {
            String sizeValue = null;
            String durationValue = null;
            // Child preferences of the cache category also get this fragment as their change
            // listener, so size and duration edits reach onPreferenceChange.
            for (int j = 0; j < ((PreferenceCategory)preference).getPreferenceCount(); j++) {
               Preference p = ((PreferenceCategory)preference).getPreference(j);
               p.setOnPreferenceChangeListener(this);
               if (p.getKey().equals(getString(R.string.prefkey_cache_envelope_size))) {
                  envelopeSizePreference = p;
                  // The display mode is stored as a string and defaults to "editable" when absent.
                  sizeValue = pref.getString(
                     getString(R.string.prefkey_cache_envelope_size_display), "editable");
                  // The default size is parsed from a string resource; a stored int overrides it.
                  // For example, a stored 50 gives the summary "50 MB" and a picker value of 50.
                  int defSize = Integer.valueOf(getActivity().getResources().getString(
                        R.string.pref_dv_cache_envelope_size));
                  int envSize = pref
                        .getInt(getActivity().getResources().getString(R.string.prefkey_cache_envelope_size),
                                defSize);
                  ((LabeledNumberPickerPreference) p).setSummary(envSize + " MB");
                  ((LabeledNumberPickerPreference) p).setDefaultValue(envSize);
                  ((LabeledNumberPickerPreference) p).setValue(envSize);

                  // Readonly disables the whole category, not just this child. Both size and
                  // duration set the category state, so whichever of them is visited later decides
                  // it.
                  if ("readonly".equals(sizeValue)) {
                     preference.setEnabled(false);
                     preference.setSelectable(false);
                  }
                  if ("editable".equals(sizeValue)) {
                     ((PreferenceCategory)preference).setEnabled(true);
                     ((PreferenceCategory)preference).setSelectable(true);
                     preference.setEnabled(true);
                     preference.setSelectable(true);
                  }
                  if ("hidden".equals(sizeValue)) {
                     // After removing the hidden child, j-- keeps the loop on the child that moved
                     // into index j.
                     if (preference != null && p != null) {
                        ((PreferenceCategory) preference).removePreference(p);
                        j--;
                     }
                  }
               } else if (p.getKey().equals(getString(R.string.prefkey_cache_envelope_duration))) {
                  envelopeDurationPreference = p;
                  durationValue = pref.getString(
                     getString(R.string.prefkey_cache_envelope_duration_display), "editable");
                  // The default duration is parsed from a resource string; the stored long under
                  // the duration key overrides it.
                  long defaultDuration = Long.valueOf(getActivity().getResources().getString(
                        R.string.pref_dv_cache_envelope_duration));
                  long duration =
                     pref.getLong(getActivity().getResources()
                                              .getString(R.string.prefkey_cache_envelope_duration),
                              defaultDuration);
                  p.setSummary(PreferenceUtils.formatPreferenceSummary(p.getContext(), p,
                                                                       String.valueOf(duration)));

                  ((DurationPreference) p).setTimeValue(duration);
                  if ("editable".equals(durationValue)) {
                     ((PreferenceCategory)preference).setEnabled(true);
                     ((PreferenceCategory)preference).setSelectable(true);
                     preference.setEnabled(true);
                     preference.setSelectable(true);
                  } else if ("readonly".equals(durationValue)) {
                     preference.setEnabled(false);
                     preference.setSelectable(false);
                  } else if ("hidden".equals(durationValue)) {
                     if (preference != null && p != null) {
                        ((PreferenceCategory) preference).removePreference(p);
                        j--;
                     }
                  }
               }
            }
            
            // The category is dropped only when both size and duration are hidden. If either child
            // was missing, its mode stays null and the category is kept.
            if ("hidden".equals(sizeValue) && "hidden".equals(durationValue)) {
               preferenceGroup.removePreference(preference);
               i--;
            }
         } else if (preference.getKey().equals(getString(R.string.prefkey_account_name))) {
            ((EditTextPreference)preference).setText(account.getEmailAddress());
            ((EditTextPreference)preference).setSummary(account.getEmailAddress());
         } else if (preference.getKey().equals(getString(R.string.prefkey_secure_accounts))) {
            populateSecureAccounts(preference);
         } else if (preference.getKey().equals(getString(R.string.prefkey_account_server_settings))) {
            // Only adjusts the title; see setServerSettingsTitle.
            setServerSettingsTitle(preference);
         } 
      }
   }
   
   /**
    * Passes the secure account in a Bundle keyed by the SecureAccount class name. Under
    * SettingsPhone, the fragment replaces the landingScreen container and joins the back stack, so
    * Back returns here. Otherwise the host is cast to PreferenceActivity, which shows the
    * fragment.
    */
   void openSecureAccount(SecureAccount sacc) {
      PreferenceFragment f = new SecureAccountSettingsFragment();
      Bundle b = new Bundle();
      b.putParcelable(SecureAccount.class.getName(), sacc);
      f.setArguments(b);
      if (getActivity() instanceof SettingsPhone) {
         getFragmentManager().beginTransaction().replace(R.id.landingScreen, f, f.getTag()).addToBackStack("SETTINGS_BACKSTACK").commit();
      } else {
         ((PreferenceActivity)getActivity()).startPreferenceFragment(f, true);
      }
   }
   
   /**
    * The title changes only when a settings row exists for this account id; otherwise the title
    * from the XML layout stays.
    */
   private void setServerSettingsTitle(Preference serverSettingsPref) {
      if (DatabaseManager.getDatabase().getSettingDao().findByAccountId(account.getId()) != null) {
         serverSettingsPref.setTitle(R.string.pref_account_mail_account_settings);
      }
   }

   /**
    * Null until initPreferences finds the size child, and reassigned on every onResume.
    */
   public Preference getEnvelopeSizePreference() {
      return envelopeSizePreference;
   }

   public Preference getEnvelopeDurationPreference() {
      return envelopeDurationPreference;
   }

   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      // Registers this fragment with MainPreferenceActivity as the current one; other hosts skip
      // this.
      if (getActivity() instanceof MainPreferenceActivity) {
         ((MainPreferenceActivity) getActivity()).setCurrentFragment(this);
      }
   }

   /**
    * Returning false rejects the new value, so the preference framework does not keep it;
    * returning true accepts it. The summary is formatted once up front and reused by every branch.
    */
   @Override
   public boolean onPreferenceChange(Preference preference, Object newValue) {
      String summary = PreferenceUtils.formatPreferenceSummary(preference.getContext(), preference,
                                                               String.valueOf(newValue));
      SharedPreferences accPref =
         getActivity().getSharedPreferences(account.getLabel(), Context.MODE_PRIVATE);
      if (preference.getKey().equals(getString(R.string.prefkey_cache_envelope_size))) {
         int size = (Integer) newValue;
         // Zero size is not saved. Instead, a warning dialog gets the key, the formatted summary
         // and the account under class-name keys, and the change is rejected.
         if (size == 0) {
            Activity activity = getActivity();
            // With no attached activity, no dialog can be shown, so the change is simply rejected.
            if (activity == null) {
               return false;
            }

            Bundle bundle = new Bundle();
            bundle.putString(Preference.class.getName(), preference.getKey());
            bundle.putString(String.class.getName(), summary);
            bundle.putParcelable(Account.class.getName(), account);

            AlertDialogFragment dialogFragment =
               AlertDialogFragment
                               .newInstanceWithIcon(R.string.title_clear_account,
                                                    R.drawable.icon_warning,
                                                    getString(R.string.msg_all_messages_will_be_deleted),
                                                    R.string.reply_ok, R.string.reply_cancel, bundle);

            activity.getFragmentManager().beginTransaction()
                    .add(dialogFragment, ScreenId.ALERT_DELETE_CACHE_SIZE.name()).commit();
            return false;
         }

         // The size is stored in megabytes under the size key of the account's own preference
         // file.
         accPref.edit().putInt(getResources().getString(R.string.prefkey_cache_envelope_size), size)
                .commit();
         ContentStorage storage =
            (ContentStorage) ApplicationContext.getStorage(ControllerType.STORAGE);
         // Widening to long before multiplying avoids int overflow. For example, 4096 MB is
         // 4,294,967,296 bytes, which is above Integer.MAX_VALUE. A 25 MB setting gives 26,214,400
         // bytes, and messages are trimmed to twice that, 52,428,800.
         long cacheSize = size;
         long value = cacheSize * 1024 * 1024;
         // Allow new mails to be saved by allocating sufficient space.
         DatabaseManager.getDatabase().getMessageDao().trimAccountMessagesToSize(storage, account, value * 2);
      } else if (preference.getKey().equals(getString(R.string.prefkey_cache_envelope_duration))) {
         // This read uses the preference manager's shared file, not the account file, with the
         // resource default multiplied by 60,000 as the fallback. The value is only used for the
         // -1 check below.
         long defaultDuration = Long.valueOf(getActivity().getResources().getString(
                 R.string.pref_dv_cache_envelope_duration));
         long prefValue =
            preference
                      .getPreferenceManager()
                      .getSharedPreferences()
                      .getLong(preference.getKey(),
                               defaultDuration * 60L * 1000L);

         // special case: stored value is unset (-1) and the new value is 0
         if (prefValue == -1L && (Long) newValue == 0
             && preference instanceof DurationPreference) {
            ((DurationPreference) preference).refreshDialog();
         }

         // Zero duration follows the same confirm-and-reject path as zero size, with the duration
         // dialog tag.
         long duration = (Long) newValue;
         if (duration == 0) {
            Activity activity = getActivity();
            if (activity == null) {
               return false;
            }

            Bundle bundle = new Bundle();
            bundle.putString(Preference.class.getName(), preference.getKey());
            bundle.putString(String.class.getName(), summary);
            bundle.putParcelable(Account.class.getName(), account);

            AlertDialogFragment dialogFragment =
               AlertDialogFragment
                               .newInstanceWithIcon(R.string.title_clear_account,
                                                    R.drawable.icon_warning,
                                                    getString(R.string.msg_all_messages_will_be_deleted),
                                                    R.string.reply_ok, R.string.reply_cancel, bundle);

            activity.getFragmentManager().beginTransaction()
                    .add(dialogFragment, ScreenId.ALERT_DELETE_CACHE_DURATION.name()).commit();
            return false;
         }

         // Updates the picker's value before storing, so the control and the stored value agree.
         if (preference instanceof DurationPreference) {
            ((DurationPreference) preference).setTimeValue(duration);
         }

         // Stored as a long under the duration key of the account's preference file, which is
         // where initPreferences reads it from.
         accPref.edit()
                .putLong(getResources().getString(R.string.prefkey_cache_envelope_duration),
                         duration).commit();
      }

      // Reached only for accepted changes, because both zero cases return earlier.
      if (summary != null) {
         preference.setSummary(summary);
      }

      if (preference.getKey().equals(getString(R.string.prefkey_account_name))) {
         // The new email address is the trimmed formatted text. It is written to the account row,
         // then the breadcrumb and header list are refreshed so they show the new name.
         String emailAddress = PreferenceUtils.formatPreferenceSummary(preference.getContext(), preference,String.valueOf(newValue)).trim();
         account.setEmailAddress(emailAddress);
         DatabaseManager.getDatabase().getAccountDao().update(account, new EmptyLabel());

         // Update Header Name and Breadcrumbs
         Activity activity = getActivity();
         if (activity instanceof MainPreferenceActivity) {
            ((MainPreferenceActivity)activity).showBreadCrumbs(emailAddress, null);
            ((MainPreferenceActivity)activity).rebuildHeaders();
         }
      }

      return true;
   }

   /**
    * The screen is rebuilt on every resume so it reflects database and preference changes made
    * while the fragment was away.
    */
   @Override
   public void onResume() {
      super.onResume();
     
      // Set Screen Title
      getActivity().setTitle(R.string.account_settings_title);
      
      // Get Account Preferences
      long accountId = getArguments().getLong("accountId");
      account = DatabaseManager.getDatabase().getAccountDao().findById(accountId);
      
      if (getActivity() instanceof MainPreferenceActivity) {
          // The breadcrumb shows the account's own email address if it is non-empty, otherwise the
          // address from AccountDao.getEmail.
          String emailAddress = AccountDao.getEmail(account);
          String accountName = (!account.getEmailAddress().isEmpty()) ? account.getEmailAddress() : emailAddress;
          ((MainPreferenceActivity) getActivity()).showBreadCrumbs(accountName, null);
       }
      
      if (getPreferenceScreen() != null) {
         // addPreferencesFromResource adds to the existing screen, so clearing it first prevents
         // duplicate entries after a second resume.
         getPreferenceScreen().removeAll();
      }

      // Load Preference Layout and Populate values
      addPreferencesFromResource(R.xml.account_preferences);
      initPreferences(getPreferenceScreen());


   }
}

package com.cisco.bce.preference;

import android.app.LoaderManager;
import android.content.Loader;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceGroup;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.cisco.bce.R;
import com.cisco.bce.db.DatabaseManager;
import com.cisco.bce.db.label.EmptyLabel;
import com.cisco.bce.dbObject.EmailServerSettings;
import com.cisco.bce.dbObject.Folder;
import com.cisco.bce.emailclient.util.MailAccountUtils;
import com.cisco.bce.loader.FolderListLoader;

import java.util.List;

/**
 * Class for defining the behavior of the Advanced Account Settings screen.
 */
public class AdvancedAccountSettingsFragment extends PreferenceFragment 
    implements LoaderManager.LoaderCallbacks<List<String>>, Preference.OnPreferenceChangeListener {


  /* ------------------------------------------------------------------------------ *
   *  Fields
   * ------------------------------------------------------------------------------ */

  /**
   * Preference value holder for the id of the account for which the settings
   * are shown.
   */
  long accountId;
  
  /**
   * Container view.
   */
  private ViewGroup container;
  
  /**
   * Loading view.
   */
  private FrameLayout loadingView;
  
  /**
   * List of server folders. 
   */
  private List<String> folders;


  /* ------------------------------------------------------------------------------ *
   *  Methods for Initialize Fragment
   * ------------------------------------------------------------------------------ */

  /**
   * Factory method for getting a new AdvancedAccountSettingsFragment instance.
   * @return AdvancedAccountSettingsFragment instance.
   */
  public static AdvancedAccountSettingsFragment newInstance() {
    return new AdvancedAccountSettingsFragment();
  }

  /**
   * Sets the name/value pairs for the folder selection list preference.
   * The folderPreference is always a ListPreference.
   * @param folderPreference preference
   */
  private void setFolderEntries(Preference folderPreference) {
    // Entry values are list indices plus a trailing "-1" for none, for example folders [Sent,
    // Drafts] give values "0", "1" and "-1".
    String[] entries = new String[folders.size() + 1];
    String[] entryValues = new String[folders.size() + 1];
    int i = 0;
    for (String folder : folders) {
      entryValues[i] = String.valueOf(i);
      entries[i] = folder;
      i++;
    }
    entryValues[folders.size()] = "-1";
    entries[folders.size()] = getString(R.string.choose_folder_none);

    ((ListPreference) folderPreference).setEntries(entries);
    ((ListPreference) folderPreference).setEntryValues(entryValues);
  }

  /**
   * Updates the folder preferences using current folder settings and the list of folder names.
   * If a mapped folder name is configured for a folder then it is selected,
   * otherwise the default label is shown and "none" is selected.
   */
  private void setupFolderPreferences(PreferenceGroup rootPref) {
    // The settings are read once per reload; the switch states below come from this row.
    EmailServerSettings emailSettings = DatabaseManager.getDatabase().getSettingDao().findByAccountId(accountId);

    for (int i = 0; i < rootPref.getPreferenceCount(); i++) {
      // Every top-level child is assumed to be a PreferenceGroup; a plain preference at that level
      // would fail the cast.
      PreferenceGroup category = (PreferenceGroup) rootPref.getPreference(i);

      for (int j = 0; j < category.getPreferenceCount(); j++) {
        Preference pref = category.getPreference(j);
        /*
         * Register a listener to monitor changes to the preference.
         */
        pref.setOnPreferenceChangeListener(this);

        if (pref.getKey().equals(getString(R.string.prefkey_sent_folder))) {
          String sentFolder;

          // A null folder list means loading failed, so the folder choice is disabled but its
          // current mapping is still shown in the summary.
          if (folders != null) {
            setFolderEntries(pref);
          } else {
            pref.setEnabled(false);
          }
          // An empty mapped name means no folder is mapped; the default label is shown and "-1"
          // (none) is selected.
          sentFolder = MailAccountUtils.getMappedFolderName(accountId, Folder.SENT);
          if (sentFolder.isEmpty()) {
            sentFolder = getString(R.string.pref_dv_sent_folder);
            ((ListPreference) pref).setValue("-1");
          } else if (folders != null) {
            ((ListPreference) pref).setValue(String.valueOf(folders.indexOf(sentFolder)));
          }
          pref.setSummary(sentFolder);
        } else if (pref.getKey().equals(getString(R.string.prefkey_sent_save))) {
          ((BceSwitchPreference)pref).setChecked((emailSettings
                .getSaveSent() == 1));
        } else if (pref.getKey().equals(getString(R.string.prefkey_trash_folder))) {
          String trashFolder;
          if (folders != null) {
            setFolderEntries(pref);
          } else {
            pref.setEnabled(false);
          }
          trashFolder = MailAccountUtils.getMappedFolderName(accountId, Folder.TRASH);
          if (trashFolder.isEmpty()) {
            trashFolder = getString(R.string.pref_dv_trash_folder);
            ((ListPreference) pref).setValue("-1");
          } else if (folders != null) {
            ((ListPreference) pref).setValue(String.valueOf(folders.indexOf(trashFolder)));
          }
          pref.setSummary(trashFolder);
        } else if (pref.getKey().equals(getString(R.string.prefkey_trash_save))) {
          ((BceSwitchPreference)pref).setChecked((emailSettings
                .getMoveToTrash() == 1));
        }
      }
    }
  }

  /**
   * Shows "loading folders" loadingView in the activity.
   * 
   * @param v ViewGroup into which the loadingView is inserted.
   */
  private void showLoadingView(ViewGroup v) {
    // The container is kept so hideLoadingView can later remove the view from it.
    container = v;
    loadingView = new FrameLayout(container.getContext());
    FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
        FrameLayout.LayoutParams.WRAP_CONTENT);
    lp.gravity = Gravity.CENTER;

    TextView tv = new TextView(container.getContext());
    tv.setText(R.string.loading_folders);
    loadingView.addView(tv, lp);

    container.addView(loadingView, new ViewGroup.LayoutParams(
        ViewGroup.LayoutParams.MATCH_PARENT,
        ViewGroup.LayoutParams.MATCH_PARENT));
  }
  
  /**
   * Removes all present preferences from the activity and inflates them again.
   */
  private void reloadPreferences() {
    hideLoadingView();
    
    // remove all present prefs before inflating them again
    if (getPreferenceScreen() != null) {
      getPreferenceScreen().removeAll();
    }
    addPreferencesFromResource(R.xml.advanced_account_preferences);

    setupFolderPreferences(getPreferenceScreen());
  }

  /**
   * Removes loadingView from Activity.
   */
  private void hideLoadingView() {
    if (container != null && loadingView != null) {
      container.removeView(loadingView);
    }
  }

  /* ------------------------------------------------------------------------------ *
   *  Fragment lifecycle events
   * ------------------------------------------------------------------------------ */

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    
    // The account id comes from the hosting activity's intent extras, not from the fragment
    // arguments.
    accountId = getActivity().getIntent().getExtras().getLong("accountId");
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View v = super.onCreateView(inflater, container, savedInstanceState);
    // The loading text covers the list until the folders arrive and reloadPreferences removes it.
    showLoadingView((ViewGroup) v);
    return v;
  }

  public void onStart() {
    super.onStart();
    // load the folder entries asynch
    Bundle f = getArguments();
    // restartLoader is used so the folder list is fetched again on every start.
    getLoaderManager().restartLoader(1, f, this);
  }

  /* ------------------------------------------------------------------------------ *
   *  Loader callbacks
   * ------------------------------------------------------------------------------ */

  @Override
  public Loader<List<String>> onCreateLoader(int id, Bundle args) {
    return new FolderListLoader(getActivity(), accountId);
  }

  @Override
  public void onLoadFinished(Loader<List<String>> loader, List<String> data) {
    onFoldersLoaded(loader, data);
  }

  @Override
  public void onLoaderReset(Loader<List<String>> loader) {
    // not used
  }

  public void onFoldersLoaded(Loader<List<String>> loader, List<String> data) {
    // On error the dialog is posted to the main looper and folders keep their previous value,
    // which is null on first load, so the screen is still rebuilt with the folder choices
    // disabled.
    if (((FolderListLoader) loader).getError() != null)  {
      new Handler(Looper.getMainLooper()).post(new ShowLoadErrorRunnable(this, loader));      
    } else {
      folders = data;
    }
    
    reloadPreferences();
  }

  /* ------------------------------------------------------------------------------ *
   *  Preferences events
   * ------------------------------------------------------------------------------ */

  /**
   * Called when a preference is changed for the fragment.  The summary is updated
   * and the new value is stored in the account's email server settings.
   */
  @Override
  public boolean onPreferenceChange(Preference preference, Object newValue) {
    boolean returnValue = true;
    EmailServerSettings emailSettings = DatabaseManager.getDatabase().getSettingDao()
        .findByAccountId(accountId);
    
    String val = PreferenceUtils.formatPreferenceSummary(preference.getContext(), preference, String.valueOf(newValue));
    if (val != null) {
      preference.setSummary(val);
    }
    if (preference.getKey().equals(
        getString(R.string.prefkey_sent_folder))) {
      String folderName = "";
      // The value is an index into folders as set by setFolderEntries; "-1" stores an empty name,
      // which clears the mapping.
      if (val.equals("-1")) { // user selected none
        preference.setSummary(getString(R.string.pref_dv_sent_folder));
      } else {
        folderName = folders.get(Integer.valueOf(val));
        preference.setSummary(folderName);
      }
      MailAccountUtils.setMappedFolderName(accountId, Folder.SENT, folderName);
    } else if (preference.getKey().equals(
        getString(R.string.prefkey_sent_save))) {
      // The database keeps the switch as 1 or 0.
      emailSettings.setSaveSent(((Boolean)newValue ? 1 : 0));
    } else if (preference.getKey().equals(
        getString(R.string.prefkey_trash_folder))) {
      String folderName = "";
      if (val.equals("-1")) { // user selected none
        preference.setSummary(getString(R.string.pref_dv_trash_folder));
      } else {
        folderName = folders.get(Integer.valueOf(val));
        preference.setSummary(folderName);
      }
      MailAccountUtils.setMappedFolderName(accountId, Folder.TRASH, folderName);
    } else if (preference.getKey().equals(
        getString(R.string.prefkey_trash_save))) {
      emailSettings.setMoveToTrash(((Boolean)newValue ? 1 : 0));
    }

    // The settings row is written on every change, including folder changes that do not touch it.
    DatabaseManager.getDatabase().getSettingDao().update(emailSettings, new EmptyLabel());

    return returnValue;
  }
}

/*
 * Drives a two-step email account setup: a short login step (STATE_NEW) and an advanced
 * server-settings step (STATE_ADVANCED). Done validates the form, copies the input into the shared
 * EmailAccount and starts a chain of loaders: id 1 checks for duplicates, id 2 checks the incoming
 * server and id 3 checks the outgoing server. handleLoadResult restarts the next id when the
 * previous check passes. In step one, a failure that is not an authentication failure switches to
 * the advanced form, prefilled. Full success saves the Account, its server settings, both
 * passwords and its folder mappings, then starts an initial IMAP sync. The instance is retained
 * across configuration changes, and loaderId lets a running check be reattached.
 */
package com.cisco.bce.fragment;

import android.app.LoaderManager;
import android.content.Loader;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;

import com.cisco.bce.R;
import com.cisco.bce.applicationController.ApplicationContext;
import com.cisco.bce.applicationController.task.TaskRegistry;
import com.cisco.bce.db.DatabaseManager;
import com.cisco.bce.db.DatabaseProvider;
import com.cisco.bce.db.label.EmptyLabel;
import com.cisco.bce.dbObject.Account;
import com.cisco.bce.dbObject.EmailServerSettings;
import com.cisco.bce.dbObject.Folder;
import com.cisco.bce.emailclient.util.EmailServerConfigLoader;
import com.cisco.bce.emailclient.util.MailAccountUtils;
import com.cisco.bce.emailclient.model.AccountType;
import com.cisco.bce.emailclient.model.EmailAccount;
import com.cisco.bce.emailclient.model.ServerConfig;
import com.cisco.bce.fragment.view.AccountSetupViewHolder;
import com.cisco.bce.loader.AccountLoader;
import com.cisco.bce.loader.DuplicateCheckLoader;
import com.cisco.bce.loader.InboundCheckLoader;
import com.cisco.bce.loader.OutboundCheckLoader;
import com.cisco.bce.service.ExtrasBundle;
import com.cisco.bce.ui.AddAccountScreen;
import com.cisco.bce.ui.touch.ClickDelayListener;
import com.cisco.bce.utils.DeviceInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.mail.AuthenticationFailedException;

public class AddAccountFragment extends BaseFragment
  implements LoaderManager.LoaderCallbacks
{
  /**
   * Working copy of the account. updateAccountFromProvider or readForm fill it, it is parcelled
   * into each loader's arguments, and saveAccount persists it.
   */
  EmailAccount account;
  AccountSetupViewHolder form;
  /**
   * Maps view ids to tasks. The constructor fills it through registerActionHandlers, and
   * ActionClickListener4 reads it on each click.
   */
  TaskRegistry actionMap = new TaskRegistry();
  /**
   * Defaults for the chosen account type, loaded in onCreate. They serve as form hints and as the
   * fallback server values.
   */
  private ServerConfig providerSettings;
  private LoaderManager loaderManager;
  /**
   * Non-null when the constructor is given an account to edit. saveAccount assigns the saved row
   * here, so the field is set once saving has run.
   */
  private Account existingAccount;
  /**
   * Filled together with providerSettings in onCreate. Each value is a "~"-separated list of
   * patterns; applyKnownProvider passes the matching key to fillServerSettings.
   */
  private HashMap providerMap;
  private Handler handler = new Handler();
  private int STATE_NEW = 1;
  /**
   * In step one (STATE_NEW) servers come from the provider defaults; in STATE_ADVANCED the user
   * edits every server field.
   */
  int STATE_ADVANCED = 2;
  int state = this.STATE_NEW;
  /**
   * Id of the loader currently running, or 0 when none is. onCreateLoader sets it, and a delivered
   * result or a reset clears it.
   */
  private int loaderId = 0;
  private boolean providerMatched = false;
  /**
   * Progress label text indexed by loader id. Ids 1 to 3 map to the three checks, and the code
   * shown only reads entries 1 to 3.
   */
  private int[] errorStringIds = { 0, R.string.check_account_email_duplicates, R.string.check_account_in_credentials, R.string.check_account_out_credentials };
  private ClickDelayListener buttonClickListener;

  public AddAccountFragment(AccountType paramAccountType, Account paramAccount)
  {
    // The listener must exist before setupViews binds it to the Discard and Done wrappers.
    this.buttonClickListener = new ActionClickListener4(this, this.handler);

    registerActionHandlers();
    this.account = new EmailAccount();
    this.account.setType(paramAccountType);
    this.existingAccount = paramAccount;
  }

  public static AddAccountFragment create(AccountType paramAccountType, Account paramAccount)
  {
    return new AddAccountFragment(paramAccountType, paramAccount);
  }

  /**
   * Returns each substring matching the URL pattern, in order of appearance. An input with no
   * match gives an empty list. Flag 2 is Pattern.CASE_INSENSITIVE, so "HTTP:" matches as well as
   * "http:".
   */
  public static List<String> extractUrls(String paramString)
  {
    ArrayList localArrayList = new ArrayList();
    Matcher localMatcher = Pattern.compile("((https?|ftp|gopher|telnet|file):((//)|(\\\\))+[\\w\\d:#@%/;$()~_?\\+-=\\\\\\.&]*)", 2).matcher(paramString);
    while (localMatcher.find())
      localArrayList.add(paramString.substring(localMatcher.start(0), localMatcher.end(0)));
    return localArrayList;
  }

  /**
   * Creates or updates the Account row, then saves an EmailServerSettings row tied to its id. Next
   * it stores both passwords and the default folder names under that id, writes cache defaults,
   * and sets the app-wide hasAccounts flag.
   */
  private void saveAccount(EmailAccount paramEmailAccount)
  {
    String str1 = paramEmailAccount.getEmailAddress();
    String str2 = paramEmailAccount.getOutgoingHost();
    DatabaseProvider localDatabaseProvider = DatabaseManager.getDatabase();
    // For an existing account, the address is replaced only when the new one is non-empty.
    // Otherwise the stored address is kept.
    if (this.existingAccount == null)
      this.existingAccount = new Account(str1, str2);
    else if (!str1.isEmpty())
      this.existingAccount.setEmailAddress(str1);
    // The returned instance replaces the field, so its id is available to the settings row, the
    // password entries and the later sync.
    this.existingAccount = ((Account)localDatabaseProvider.getAccountDao().save(this.existingAccount, new EmptyLabel()));
    EmailServerSettings localEmailServerSettings = new EmailServerSettings();
    localEmailServerSettings.setAccountType(paramEmailAccount.getType().name());
    localEmailServerSettings.setOutgoingHost(str2);
    localEmailServerSettings.setOutgoingUsername(paramEmailAccount.getOutgoingUsername());
    localEmailServerSettings.setIncomingHost(paramEmailAccount.getIncomingHost());
    localEmailServerSettings.setIncomingUsername(paramEmailAccount.getIncomingUsername());
    localEmailServerSettings.setOutgoingPort(paramEmailAccount.getOutgoingPort());
    localEmailServerSettings.setIncomingPort(paramEmailAccount.getIncomingPort());
    localEmailServerSettings.setOutgoingConnectionType(paramEmailAccount.getOutgoingSecurity());
    localEmailServerSettings.setIncomingConnectionType(paramEmailAccount.getIncomingSecurity());
    localEmailServerSettings.setAccountId(this.existingAccount.getId());
    localEmailServerSettings.setConnectionType(1);
    localEmailServerSettings.setAuthType(1);
    EmailServerSettings localEmailServerSettings1 = (EmailServerSettings)localDatabaseProvider.getSettingDao().save(localEmailServerSettings, new EmptyLabel());
    // The passwords are keyed by the account id returned from the settings save, so they must be
    // stored after that save.
    MailAccountUtils.setImapPassword(localEmailServerSettings1.getAccountId(), paramEmailAccount.getPassword());
    MailAccountUtils.setSmtpPassword(localEmailServerSettings1.getAccountId(), paramEmailAccount.getOutgoingPassword());
    MailAccountUtils.setMappedFolderName(this.existingAccount.getId(), Folder.INBOX, "Inbox");
    MailAccountUtils.setMappedFolderName(this.existingAccount.getId(), Folder.SENT, "");
    MailAccountUtils.setMappedFolderName(this.existingAccount.getId(), Folder.TRASH, "");
    // saveCacheSettings reads existingAccount's label, so it must run after the account has been
    // saved.
    saveCacheSettings();
    // The preferences file is named after ApplicationContext and opened in mode 0 (private).
    // commit writes synchronously.
    getActivity().getApplicationContext().getSharedPreferences(ApplicationContext.class.getName(), 0).edit().putBoolean("hasAccounts", true).commit();
  }

  /**
   * Copies the advanced form into account. Port text that is empty or not a number becomes 0
   * instead of failing.
   */
  void readForm(AccountSetupViewHolder paramAccountSetupViewHolder)
  {
    String str1 = paramAccountSetupViewHolder.getIncomingHostField().getText().toString().trim();
    String str2 = paramAccountSetupViewHolder.getIncomingUsernameField().getText().toString().trim();
    String str3 = paramAccountSetupViewHolder.getIncomingPasswordField().getText().toString().trim();
    String str4 = paramAccountSetupViewHolder.getIncomingPortField().getText().toString().trim();
    // The port stays 0 when the field is empty or Integer.valueOf throws; for example "99x" gives
    // 0 and "993" gives 993.
    int i = 0;
    if (!str4.isEmpty())
    {
      try
      {
        i = Integer.valueOf(str4).intValue();
      }
      catch (NumberFormatException localNumberFormatException1)
      {
      }
    }
    String str5 = paramAccountSetupViewHolder.getOutgoingHostField().getText().toString().trim();
    String str6 = paramAccountSetupViewHolder.getOutgoingUsernameField().getText().toString().trim();
    String str7 = paramAccountSetupViewHolder.getOutgoingPasswordField().getText().toString().trim();
    int j = 0;
    String str8 = paramAccountSetupViewHolder.getOutgoingPortField().getText().toString().trim();
    if (!str8.isEmpty())
    {
      try
      {
        int k = Integer.valueOf(str8).intValue();
        j = k;
      }
      catch (NumberFormatException localNumberFormatException2)
      {
      }
    }
    this.account.setIncomingHost(str1);
    this.account.setOutgoingHost(str2);
    this.account.setPassword(str3);
    this.account.setOutgoingPort(i);
    this.account.setIncomingUsername(str5);
    this.account.setOutgoingUsername(str6);
    this.account.setOutgoingPassword(str7);
    this.account.setOutgoingSecurity(j);
    this.account.setIncomingPort(paramAccountSetupViewHolder.getIncomingConnectionTypeSpinner().getSelectedItemPosition());
    this.account.setIncomingSecurity(paramAccountSetupViewHolder.getOutgoingConnectionTypeSpinner().getSelectedItemPosition());
  }

  /**
   * Picks a title and a message for an authentication failure and posts an ErrorNotifier to the
   * main looper. In step one the exception text is compared with three localized strings. For the
   * two-step and less-secure cases, the first URL in that text becomes the message argument and
   * the title changes to cannot_setup_account. In the advanced step a fixed incoming-credentials
   * message is used.
   */
  private void handleLoginError(Exception paramException)
  {
    int j = R.string.cannot_login;
    String str1;
    int i;
    if (this.state == this.STATE_NEW)
    {
      String str3 = paramException.getMessage();
      String str4 = getActivity().getResources().getString(R.string.imap_disabled_gmail);
      String str5 = getActivity().getResources().getString(R.string.two_way_gmail);
      String str6 = getActivity().getResources().getString(R.string.less_secure_gmail);
      if (str3.contains(str4))
      {
        str1 = "";
        i = R.string.imap_disabled_error;
      }
      else if (str3.contains(str5))
      {
        str1 = (String)extractUrls(str3).get(0);
        i = R.string.two_way_gmail_error;
        j = R.string.cannot_setup_account;
      }
      else if (str3.contains(str6))
      {
        str1 = (String)extractUrls(str3).get(0);
        i = R.string.less_secure_gmail_error;
        j = R.string.cannot_setup_account;
      }
      else
      {
        str1 = "";
        i = R.string.incorrect_email_address_or_password;
      }
    }
    else
    {
      str1 = "";
      i = R.string.incorrect_incoming_email_address_or_password;
    }
    new Handler(Looper.getMainLooper()).post(new ErrorNotifier(this, j, i, str1));
  }

  /**
   * true shows the step-two container and the Prev text; false shows step one and the Discard
   * text. Visibility 8 is View.GONE and 0 is View.VISIBLE.
   */
  private void setLoadingState(boolean paramBoolean)
  {
    if (paramBoolean)
    {
      form.getStepOneContainer().setVisibility(8);
      form.getStepTwoContainer().setVisibility(0);
      form.getDiscardTextView().setVisibility(8);
      form.getPrevTextView().setVisibility(0);
      return;
    }
    form.getPrevTextView().setVisibility(8);
    form.getDiscardTextView().setVisibility(0);
    form.getStepTwoContainer().setVisibility(8);
    form.getStepOneContainer().setVisibility(0);
  }

  // Each map value holds "~"-separated patterns matched against the address
  private boolean applyKnownProvider(String paramString, ServerConfig paramServerConfig)
  {
    // Returns true at the first pattern that matches the whole address (String.matches), after
    // loading that entry's provider settings into the given config. HashMap iteration order is
    // unspecified, so when several entries match, which one wins is not defined.
    for (Map.Entry localEntry : (Set<Map.Entry>)this.providerMap.entrySet())
    {
      String str = (String)localEntry.getKey();
      String[] arrayOfString = ((String)localEntry.getValue()).split("~");
      for (String pattern : arrayOfString)
      {
        if (paramString.matches(pattern))
        {
          EmailServerConfigLoader.fillServerSettings(getActivity(), str, paramServerConfig, this.providerMap);
          return true;
        }
      }
    }
    return false;
  }

  /**
   * Makes the progress view visible with the label for a loader id; for example, id 2 shows
   * check_account_in_credentials.
   */
  private void showErrorMessage(int paramInt)
  {
    this.form.getProgressLabel().setText(this.errorStringIds[paramInt]);
    this.form.getProgressView().setVisibility(0);
  }

  /**
   * Runs on every onCreateView, so a view rebuilt for a retained instance shows the container for
   * the current state. An existing account with a label prefills the email field and locks it.
   * Both connection-type spinners share one adapter.
   */
  private void setupViews()
  {
    if (this.state == this.STATE_NEW)
      setLoadingState(false);
    else
      setLoadingState(true);
    if ((this.existingAccount != null) && (this.existingAccount.getLabel() != null))
    {
      form.getEmailField().setText(this.existingAccount.getLabel());
      form.getEmailField().setEnabled(false);
    }
    form.getEmailField().setHint(this.providerSettings.getHost());
    ArrayAdapter localArrayAdapter = ArrayAdapter.createFromResource(getActivity(), R.array.connection_type, R.layout.spinner_item_text);
    localArrayAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item_text);
    form.getIncomingHostField().setHint(this.providerSettings.getPassword());
    form.getIncomingUsernameField().setHint(this.providerSettings.getHost());
    form.getIncomingConnectionTypeSpinner().setAdapter(localArrayAdapter);
    form.getOutgoingHostField().setHint(this.providerSettings.getAuthMethod());
    form.getOutgoingUsernameField().setHint(this.providerSettings.getHost());
    form.getOutgoingConnectionTypeSpinner().setAdapter(localArrayAdapter);
    form.getOutgoingPortField().setHint(this.providerSettings.getDisplayName());
    form.getDiscardWrapper().setOnClickListener(this.buttonClickListener);
    form.getDoneWrapper().setOnClickListener(this.buttonClickListener);
  }

  /**
   * Clicks on Discard and Done reach these tasks through actionMap by view id.
   */
  private void registerActionHandlers()
  {
    this.actionMap.putTask(Integer.valueOf(R.id.discardWrapper), new DiscardAction2(this));
    this.actionMap.putTask(Integer.valueOf(R.id.doneWrapper), new DoneAction2(this));
  }

  /**
   * Fills account from the login step. One user name and one password are used for both
   * directions, and the server values start from providerSettings. For OTHER accounts the address
   * is first matched against providerMap.
   */
  final void updateAccountFromProvider()
  {
    this.account.setEmailAddress(this.form.getNameField().getText().toString().trim());
    String str1 = this.form.getEmailField().getText().toString().trim();
    String str2 = this.form.getPasswordField().getText().toString().trim();
    this.account.setOutgoingHost(str1);
    this.account.setOutgoingUsername(str1);
    this.account.setPassword(str2);
    this.account.setOutgoingPassword(str2);
    String str3 = this.providerSettings.getPassword();
    String str4 = this.providerSettings.getAuthMethod();
    String str5 = this.providerSettings.getProtocol();
    int i = this.providerSettings.getPort();
    String str6 = this.providerSettings.getDisplayName();
    int j = this.providerSettings.getTimeout();
    if (this.account.getType() == AccountType.OTHER)
    {
      ServerConfig localServerConfig = new ServerConfig();
      this.providerMatched = applyKnownProvider(str1, localServerConfig);
      if (this.providerMatched)
      {
        str3 = localServerConfig.getPassword();
        str4 = localServerConfig.getAuthMethod();
        str5 = localServerConfig.getProtocol();
        i = localServerConfig.getPort();
        str6 = localServerConfig.getDisplayName();
        j = localServerConfig.getTimeout();
      }
      else
      {
        String[] arrayOfString = str1.split("@");
        str3 = "imap." + arrayOfString[1];
        str4 = "smtp." + arrayOfString[1];
      }
    }
    this.account.setIncomingHost(str3);
    this.account.setIncomingUsername(str4);
    this.account.setOutgoingPort(Integer.valueOf(str5).intValue());
    this.account.setIncomingPort(i);
    this.account.setOutgoingSecurity(Integer.valueOf(str6).intValue());
    this.account.setIncomingSecurity(j);
  }

  /**
   * Prefills the advanced form from account when step one falls through to it. Host fields are
   * written only when a known provider matched; otherwise they keep their current text. The user
   * name field is locked when a labelled account is being edited.
   */
  private void populateForm()
  {
    if (this.providerMatched)
    {
      form.getIncomingHostField().setText(this.account.getIncomingHost());
      form.getOutgoingHostField().setText(this.account.getIncomingUsername());
    }
    String str1 = this.account.getOutgoingHost();
    if ((this.existingAccount != null) && (this.existingAccount.getLabel() != null))
      form.getIncomingUsernameField().setEnabled(false);
    form.getIncomingUsernameField().setText(str1);
    form.getOutgoingUsernameField().setText(str1);
    String str2 = this.account.getPassword();
    form.getIncomingPasswordField().setText(str2);
    form.getOutgoingPasswordField().setText(str2);
    form.getIncomingPortField().setText(String.valueOf(this.account.getOutgoingPort()));
    form.getIncomingConnectionTypeSpinner().setSelection(this.account.getIncomingPort());
    form.getOutgoingPortField().setText(String.valueOf(this.account.getOutgoingSecurity()));
    form.getOutgoingConnectionTypeSpinner().setSelection(this.providerSettings.getTimeout());
  }

  /**
   * getCurrentFocus returns null when no view has focus. The resulting NullPointerException is
   * swallowed and the keyboard is left as it is. Flag 2 is InputMethodManager.HIDE_NOT_ALWAYS.
   */
  private void hideKeyboard()
  {
    InputMethodManager localInputMethodManager = (InputMethodManager)getActivity().getSystemService("input_method");
    try
    {
      localInputMethodManager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 2);
      return;
    }
    catch (NullPointerException localNullPointerException)
    {
    }
  }

  /**
   * An existing account skips the duplicate check and starts at the incoming check (id 2); a new
   * account starts at id 1. restartLoader replaces any earlier loader with the same id, so the
   * current account data is used.
   */
  private void startAccountLoader()
  {
    Bundle localBundle = new Bundle();
    localBundle.putParcelable("ACCOUNT", this.account);
    int i = this.existingAccount != null ? 2 : 1;
    this.loaderManager.restartLoader(i, localBundle, this);
  }

  /**
   * Writes the default cache envelope size and duration into a preferences file named by the
   * account label. The defaults are parsed from resource strings.
   */
  private void saveCacheSettings()
  {
    SharedPreferences.Editor localEditor = getActivity().getApplicationContext().getSharedPreferences(this.existingAccount.getLabel(), 0).edit();
    String str1 = getString(R.string.prefkey_cache_envelope_size);
    String str2 = getActivity().getResources().getString(R.string.pref_dv_cache_envelope_size);
    localEditor.putInt(str1, Integer.valueOf(str2));
    String str3 = getString(R.string.prefkey_cache_envelope_duration);
    String str4 = getActivity().getResources().getString(R.string.pref_dv_cache_envelope_duration);
    localEditor.putLong(str3, Long.valueOf(str4));
    localEditor.commit();
  }

  private void hideErrorMessage()
  {
    this.form.getProgressView().setVisibility(8);
  }

  public void goBack()
  {
    ((AddAccountScreen)getActivity()).navigateBack();
  }

  /**
   * Starts the IMAP folder service for the account's inbox, with both the latest and the sent sync
   * requested.
   */
  public void startInitialSync(long paramLong)
  {
    Bundle localBundle1 = new Bundle();
    localBundle1.putBoolean("SYNC_LATEST", true);
    localBundle1.putBoolean("START_SENT_SYNC", true);
    ExtrasBundle localExtrasBundle = new ExtrasBundle(localBundle1);
    localExtrasBundle.setAccountId(paramLong);
    localExtrasBundle.setFolderId(Folder.INBOX.getCode());
    Bundle localBundle2 = localExtrasBundle.getBundle();
    MailAccountUtils.startImapFolderService(getActivity(), localBundle2);
  }

  /**
   * Advances the check chain. Each result is an Exception, or null when the check passed. Any
   * exception from id 1 is shown as "account already exists". Success of id 1 restarts id 2,
   * success of id 2 restarts id 3, and success of id 3 saves the account.
   */
  public void handleLoadResult(Loader paramLoader, Exception paramException)
  {
    // Cleared first, so a rotation after this point does not reattach a check that has already
    // finished.
    this.loaderId = 0;
    hideErrorMessage();
    if (paramLoader.getId() == 1)
    {
      if (paramException != null)
      {
        new Handler(Looper.getMainLooper()).post(new AccountExistsNotifier(this));
        return;
      }
      Bundle localBundle3 = new Bundle();
      localBundle3.putParcelable("ACCOUNT", this.account);
      this.loaderManager.restartLoader(2, localBundle3, this);
      return;
    }
    if (paramLoader.getId() == 2)
    {
      if (paramException != null)
      {
        // An authentication failure always gets a dialog. Any other failure in step one moves to
        // the advanced form instead.
        if ((paramException instanceof AuthenticationFailedException))
        {
          handleLoginError(paramException);
        }
        else if (this.state == this.STATE_NEW)
        {
          this.state = this.STATE_ADVANCED;
          populateForm();
          setLoadingState(true);
        }
        else
        {
          MailAccountUtils.reportLoginError(getActivity(), paramException, "in");
        }
        return;
      }
      Bundle localBundle2 = new Bundle();
      localBundle2.putParcelable("ACCOUNT", this.account);
      this.loaderManager.restartLoader(3, localBundle2, this);
      return;
    }
    if (paramLoader.getId() == 3)
    {
      if (paramException != null)
      {
        if (this.state == this.STATE_NEW)
        {
          this.state = this.STATE_ADVANCED;
          populateForm();
          setLoadingState(true);
        }
        else
        {
          MailAccountUtils.reportLoginError(getActivity(), paramException, "out");
        }
      }
      else
      {
        // an account that existed before saving is being edited
        int i = this.existingAccount != null ? 1 : 0;
        // The flag must be captured before saveAccount, because saveAccount always leaves
        // existingAccount set.
        saveAccount(this.account);
        // existingAccount now holds the saved row, so its id is valid for the sync.
        startInitialSync(this.existingAccount.getId());
        if (i != 0)
        {
          // Editing an account closes the screen. A new account is passed to AddAccountScreen
          // instead.
          getActivity().finish();
          return;
        }
        ((AddAccountScreen)getActivity()).onAccountAdded(this.existingAccount);
      }
    }
  }

  public void checkNetworkAndLogin()
  {
    hideKeyboard();
    // With no network connection, a dialog is shown and no loader starts.
    if (!DeviceInfo.isNetworkConnected())
    {
      ((AddAccountScreen)getActivity()).showMessageDialog(ScreenId.VALIDATION_FAILED, R.drawable.icon_warning, R.string.cannot_login, getString(R.string.msg_no_connection), R.string.reply_ok, 0, new Bundle());
      return;
    }
    startAccountLoader();
  }

  public void cancelOrGoBack()
  {
    // In the advanced step, Discard returns to step one without leaving the screen. In step one it
    // navigates back.
    if (this.state == this.STATE_ADVANCED)
    {
      this.state = this.STATE_NEW;
      setLoadingState(false);
      return;
    }
    goBack();
  }

  @Override
  public void onActivityCreated(Bundle paramBundle)
  {
    super.onActivityCreated(paramBundle);
    this.loaderManager = getLoaderManager();
    // Because the instance is retained, loaderId survives a configuration change. If that loader
    // still exists, its progress label is shown again, and initLoader reconnects the callbacks
    // without restarting the loader.
    if ((this.loaderId != 0) && (this.loaderManager.getLoader(this.loaderId) != null))
    {
      showErrorMessage(this.loaderId);
      Bundle localBundle = new Bundle();
      localBundle.putParcelable("ACCOUNT", this.account);
      this.loaderManager.initLoader(this.loaderId, localBundle, this);
    }
  }

  @Override
  public void onCreate(Bundle paramBundle)
  {
    super.onCreate(paramBundle);
    // Keeps account, state and loaderId across configuration changes. Provider defaults for the
    // account type name are then loaded into providerSettings and providerMap.
    setRetainInstance(true);
    String str = this.account.getType().name();
    this.providerSettings = new ServerConfig();
    this.providerMap = new HashMap();
    EmailServerConfigLoader.fillServerSettings(getActivity(), str, this.providerSettings, this.providerMap);
  }

  // Loader ids: 1 duplicate check, 2 incoming server check, 3 outgoing server check
  @Override
  public Loader onCreateLoader(int paramInt, Bundle paramBundle)
  {
    // Shows the progress label for this check and records its id so onActivityCreated can reattach
    // later. An id other than 1 to 3 yields a null loader.
    showErrorMessage(paramInt);
    this.loaderId = paramInt;
    EmailAccount localEmailAccount = (EmailAccount)paramBundle.getParcelable("ACCOUNT");
    AccountLoader localObject;
    switch (paramInt)
    {
    case 1:
      localObject = new DuplicateCheckLoader(getActivity(), localEmailAccount);
      break;
    case 2:
      localObject = new InboundCheckLoader(getActivity(), localEmailAccount);
      break;
    case 3:
      localObject = new OutboundCheckLoader(getActivity(), localEmailAccount);
      break;
    default:
      localObject = null;
      break;
    }
    return localObject;
  }

  @Override
  public View onCreateView(LayoutInflater paramLayoutInflater, ViewGroup paramViewGroup, Bundle paramBundle)
  {
    View localView = paramLayoutInflater.inflate(R.layout.fragm_add_account, paramViewGroup, false);
    // A new holder is made for each inflated view, so form always refers to the current layout.
    this.form = new AccountSetupViewHolder(localView);
    setupViews();
    return localView;
  }

  @Override
  public void onLoadFinished(Loader paramLoader, Object paramObject)
  {
    // Each loader's data is cast to Exception, and null means the check passed.
    handleLoadResult(paramLoader, (Exception)paramObject);
  }

  @Override
  public void onLoaderReset(Loader paramLoader)
  {
    // Resets the same state as a delivered result does: no running id and no progress view.
    this.loaderId = 0;
    hideErrorMessage();
  }
}

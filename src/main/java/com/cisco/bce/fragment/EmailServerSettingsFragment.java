/*
 * Edits the incoming and outgoing mail server settings of one stored account and saves them only
 * after both servers accept a login check. loadAccount fills the form from the database, and the
 * done task copies the form back into the shared account object before calling trySave. Validation
 * runs as two loaders in sequence, id 1 for inbound and id 2 for outbound, each started from the
 * previous result. Only a clean outbound result saves and closes the screen. loaderId records the
 * check in flight so a retained instance can reattach to it after the activity is re-created.
 */
package com.cisco.bce.fragment;

import android.app.LoaderManager;
import android.content.Context;
import android.content.Loader;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;

import com.cisco.bce.R;
import com.cisco.bce.applicationController.task.TaskRegistry;
import com.cisco.bce.db.DatabaseManager;
import com.cisco.bce.db.label.EmptyLabel;
import com.cisco.bce.dbObject.Account;
import com.cisco.bce.dbObject.EmailServerSettings;
import com.cisco.bce.dbObject.Folder;
import com.cisco.bce.emailclient.util.EmailServerConfigLoader;
import com.cisco.bce.emailclient.util.MailAccountUtils;
import com.cisco.bce.emailclient.model.EmailAccount;
import com.cisco.bce.emailclient.model.ServerConfig;
import com.cisco.bce.fragment.view.ServerSetupView;
import com.cisco.bce.fragment.view.ServerSetupViewHolder;
import com.cisco.bce.loader.InboundCheckLoader;
import com.cisco.bce.loader.OutboundCheckLoader;
import com.cisco.bce.loader.AccountLoader;
import com.cisco.bce.ui.MailAccountSettingsScreen;
import com.cisco.bce.ui.touch.ClickDelayListener;
import com.cisco.bce.utils.DeviceInfo;

import java.util.HashMap;

import javax.mail.AuthenticationFailedException;

public class EmailServerSettingsFragment extends BaseFragment implements LoaderManager.LoaderCallbacks  {

    /**
     * Holder over the inflated layout, set in onCreateView; the done task validates it and then
     * passes it to copyFormToAccount.
     */
    ServerSetupView views;
    /**
     * Maps button view ids to tasks; it is filled in the constructor, so it is ready before any
     * view exists.
     */
    TaskRegistry actions = new TaskRegistry();
    private LoaderManager loaderManager;
    private Handler handler = new Handler();
    /**
     * Id of the check loader in flight: 0 when none, 1 for inbound, 2 for outbound. It is also the
     * index into errorMessageIds.
     */
    private int loaderId = 0;

    /**
     * Indexed by loader id, so slot 0 stands for no check, and slots 1 and 2 hold the texts shown
     * while the inbound and outbound checks run.
     */
    private int[] errorMessageIds = {0,
            R.string.check_account_in_credentials,
            R.string.check_account_out_credentials
    };

    private EmailAccount account;
    private String sentFolder;
    private String trashFolder;
    /**
     * Saved ports read from the settings in loadAccount and written back in saveAccount, where
     * null is stored as 0.
     */
    private Integer incomingPort, outgoingPort;
    private ClickDelayListener clickListener = new ButtonClickListener(this, handler);
    /**
     * Id of the edited account, read from the arguments in onCreate and passed on by the advanced
     * settings task.
     */
    long accountId;

    /**
     * The system re-creates a restored fragment through this constructor; onCreate reads the
     * account id back from the arguments.
     */
    public EmailServerSettingsFragment() {
        // Both constructors run this, so every instance has its button tasks registered.
        registerButtonActions();
    }

    /**
     * Only the id is kept, in the arguments that onCreate reads; the account is read again from the
     * database each time loadAccount runs.
     */
    public EmailServerSettingsFragment(Account a) {
        this();
        Bundle args = new Bundle();
        args.putLong("accountId", a.getId());
        setArguments(args);
    }

    public static EmailServerSettingsFragment newInstance(Account account) {
        return new EmailServerSettingsFragment(account);
    }

    /**
     * Writes the account as a settings row keyed by its remote id, then stores the two passwords
     * and the folder mappings separately; it is called only after the outbound check succeeds.
     */
    private void saveAccount(EmailAccount emailAccount) {
        //make changes in database
        EmailServerSettings settings = new EmailServerSettings();
        settings.setId(emailAccount.getRemoteId());
        settings.setAccountType(emailAccount.getType().name());
        settings.setOutgoingHost(emailAccount.getOutgoingHost());
        settings.setOutgoingUsername(emailAccount.getOutgoingUsername());
        settings.setIncomingHost(emailAccount.getIncomingHost());
        settings.setIncomingUsername(emailAccount.getIncomingUsername());
        settings.setOutgoingPort(emailAccount.getOutgoingPort());
        settings.setIncomingPort(emailAccount.getIncomingPort());
        settings.setOutgoingConnectionType(emailAccount.getOutgoingSecurity());
        settings.setIncomingConnectionType(emailAccount.getIncomingSecurity());
        settings.setAccountId(emailAccount.getLocalId());
        if (incomingPort != null) {
            settings.setSavedIncomingPort(incomingPort);
        } else {
            settings.setSavedIncomingPort(0);
        }
        if (outgoingPort != null) {
            settings.setSavedOutgoingPort(outgoingPort);
        } else {
            settings.setSavedOutgoingPort(0);
        }

        DatabaseManager.getDatabase().getSettingDao().save(settings, new EmptyLabel());
        MailAccountUtils.setImapPassword(settings.getAccountId(), emailAccount.getPassword());
        MailAccountUtils.setSmtpPassword(settings.getAccountId(), emailAccount.getOutgoingPassword());
        // The inbox mapping is always rewritten to "Inbox"; sent and trash keep the names loaded
        // earlier, and a null name is stored as an empty string.
        MailAccountUtils.setMappedFolderName(emailAccount.getLocalId(), Folder.INBOX, "Inbox");

        if (sentFolder != null) {
            MailAccountUtils.setMappedFolderName(emailAccount.getLocalId(), Folder.SENT, sentFolder);
        } else {
            MailAccountUtils.setMappedFolderName(emailAccount.getLocalId(), Folder.SENT, "");
        }

        if (trashFolder != null) {
            MailAccountUtils.setMappedFolderName(emailAccount.getLocalId(), Folder.TRASH, trashFolder);
        } else {
            MailAccountUtils.setMappedFolderName(emailAccount.getLocalId(), Folder.TRASH, "");
        }
    }

    /**
     * Reads every form field, trimmed, into the shared account, passwords included. A port that is
     * empty or not numeric becomes 0: " 993 " gives 993, and "99a" gives 0.
     */
    void copyFormToAccount(ServerSetupView views) {
        String incomingHost = views.getIncomingHostField().getText().toString().trim();
        String incomingUsername = views.getIncomingUsernameField().getText().toString().trim();
        String incomingPassword = views.getIncomingPasswordField().getText().toString().trim();
        String incomingPortNumberStr = views.getIncomingPortField().getText().toString().trim();
        int incomingPortNumber = 0;
        if(!incomingPortNumberStr.isEmpty()) {
            try {
                incomingPortNumber = Integer.valueOf(incomingPortNumberStr);
            } catch (NumberFormatException e) {
            }
        }

        String outgoingHost = views.getOutgoingHostField().getText().toString().trim();
        String outgoingUsername = views.getOutgoingUsernameField().getText().toString().trim();
        String outgoingPassword = views.getOutgoingPasswordField().getText().toString().trim();
        String outgoingPortNumberStr = views.getOutgoingPortField().getText().toString().trim();
        int outgoingPortNumber = 0;
        if(!outgoingPortNumberStr.isEmpty()) {
            try {
                outgoingPortNumber = Integer.valueOf(outgoingPortNumberStr);
            } catch (NumberFormatException e) {
            }
        }

        // The account keeps these under the names loadAccount reads them from: the login under
        // outgoing host, the IMAP port under outgoing port, the SMTP host under incoming username
        // and the SMTP port under outgoing security.
        account.setIncomingHost(incomingHost);
        account.setOutgoingHost(incomingUsername);
        account.setPassword(incomingPassword);
        account.setOutgoingPort(incomingPortNumber);
        account.setIncomingUsername(outgoingHost);
        account.setOutgoingUsername(outgoingUsername);
        account.setOutgoingPassword(outgoingPassword);
        account.setOutgoingSecurity(outgoingPortNumber);
        // Spinner positions are stored as numbers, and loadAccount sets them back as selections.
        account.setIncomingPort(views.getIncomingConnectionTypeSpinner().getSelectedItemPosition());
        account.setIncomingSecurity(views.getOutgoingConnectionTypeSpinner().getSelectedItemPosition());
    }

    /**
     * Posts to the main looper so the dialog is shown on the UI thread.
     */
    private void notifyLoginFailed(final Exception e) {
        new Handler(Looper.getMainLooper()).post(new ShowLoginErrorRunnable(this));
    }

    /**
     * Rebuilds the account from the database on every call, replacing both the account object and
     * the form contents. It runs from onCreateView and again from onResume.
     */
    private void loadAccount() {
        EmailServerSettings settings = DatabaseManager.getDatabase().getSettingDao().findByAccountId(accountId);
        account = new EmailAccount(settings);
        account.setLocalId(accountId);
        // Passwords are kept outside the settings row and fetched by its account id.
        account.setPassword(MailAccountUtils.getImapPassword(settings.getAccountId()));
        account.setOutgoingPassword(MailAccountUtils.getSmtpPassword(settings.getAccountId()));
        sentFolder = MailAccountUtils.getMappedFolderName(accountId, Folder.SENT);
        trashFolder = MailAccountUtils.getMappedFolderName(accountId, Folder.TRASH);
        incomingPort = settings.getSavedIncomingPort();
        outgoingPort = settings.getSavedOutgoingPort();

        // fillServerSettings fills these defaults for the account type; here they supply only the
        // field hints.
        ServerConfig defaultValues = new ServerConfig();
        HashMap connectionTypesServerSettings = new HashMap<>();
        EmailServerConfigLoader.fillServerSettings(getActivity(), account.getType().name(), defaultValues, connectionTypesServerSettings);

        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(getActivity(),
                R.array.connection_type, R.layout.spinner_item_text);
        adapter.setDropDownViewResource(R.layout.spinner_dropdown_item_text);

        views.getIncomingHostField().setHint(defaultValues.getPassword());
        views.getIncomingHostField().setText(account.getIncomingHost());
        // The incoming username cannot be edited, but copyFormToAccount still reads it back.
        views.getIncomingUsernameField().setEnabled(false);
        views.getIncomingUsernameField().setText(account.getOutgoingHost());
        views.getIncomingPasswordField().setText(account.getPassword());
        views.getIncomingConnectionTypeSpinner().setAdapter(adapter);
        views.getIncomingConnectionTypeSpinner().setSelection(account.getIncomingPort());
        views.getIncomingPortField().setHint(defaultValues.getProtocol());
        views.getIncomingPortField().setText(String.valueOf(account.getOutgoingPort()));
        views.getOutgoingHostField().setHint(defaultValues.getAuthMethod());
        views.getOutgoingHostField().setText(account.getIncomingUsername());
        views.getOutgoingUsernameField().setText(account.getOutgoingUsername());
        views.getOutgoingPasswordField().setText(account.getOutgoingPassword());
        views.getOutgoingConnectionTypeSpinner().setAdapter(adapter);
        views.getOutgoingConnectionTypeSpinner().setSelection(account.getIncomingSecurity());
        views.getOutgoingPortField().setHint(defaultValues.getDisplayName());
        views.getOutgoingPortField().setText(String.valueOf(account.getOutgoingSecurity()));

        // One listener serves all three buttons and tells them apart by view id.
        views.getAdvancedWrapper().setOnClickListener(clickListener);
        views.getDoneWrapper().setOnClickListener(clickListener);
        views.getDiscardWrapper().setOnClickListener(clickListener);
    }

    /**
     * Shows the progress view with the message for the given loader id. It is called when each
     * check loader is created and when a running one is reattached.
     */
    private void showErrorMessage(int loaderId) {
        views.getProgressLabel().setText(errorMessageIds[loaderId]);
        views.getProgressView().setVisibility(View.VISIBLE);
    }

    private void registerButtonActions() {
        actions.putTask(R.id.discardWrapper, new DiscardAction(this));
        actions.putTask(R.id.doneWrapper, new DoneAction(this));
        actions.putTask(R.id.advancedWrapper, new AdvancedSettingsAction(this));
    }

    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        try {
            // getCurrentFocus returns null when no view has focus; the resulting
            // NullPointerException is caught, so the keyboard step is just skipped.
            imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        } catch (NullPointerException e) {
            // nothing to do
        }
    }

    /**
     * Restarting loader 1 replaces any earlier inbound check with one for the current account.
     */
    private void startValidation() {
        Bundle bundle = new Bundle();
        bundle.putParcelable("ACCOUNT", account);
        loaderManager.restartLoader(1, bundle, this);
    }

    private void hideErrorMessage() {
        views.getProgressView().setVisibility(View.GONE);
    }

    /**
     * Runs after the form is copied. Without a network it shows an alert and starts no check;
     * otherwise it begins the inbound check. The alert cast requires the host activity to be a
     * MailAccountSettingsScreen.
     */
    public void trySave() {
        hideKeyboard();
        if (!DeviceInfo.isNetworkConnected()) {
            ((MailAccountSettingsScreen)getActivity()).showAlertDialog(
                    ScreenId.VALIDATION_FAILED, R.drawable.icon_warning, R.string.cannot_login,
                    getString(R.string.msg_no_connection), R.string.reply_ok, 0, new Bundle()
            );
        } else {
            startValidation();
        }
    }

    /**
     * Chains the two checks. An inbound authentication failure shows the login dialog, and any
     * other inbound failure is reported as "in". Inbound success starts loader 2. An outbound
     * failure is reported as "out", and outbound success saves the account and closes the screen.
     */
    public void onValidationFinished(Loader loader, Exception exception) {
        // Cleared first; starting loader 2 below sets it back to 2 through onCreateLoader.
        loaderId = 0;
        hideErrorMessage();
        if (loader.getId() == 1) {
            if (exception != null) {
                if (exception instanceof AuthenticationFailedException) {
                    notifyLoginFailed(exception);
                } else {
                    MailAccountUtils.reportLoginError(getActivity(), exception, "in");
                }
            } else {
                Bundle bundle = new Bundle();
                bundle.putParcelable("ACCOUNT", account);
                // The same account object is passed again, so the outbound check uses the values
                // the inbound one accepted.
                loaderManager.restartLoader(2, bundle, this);
            }
        } else if (loader.getId() == 2) {
            if (exception != null) {
                MailAccountUtils.reportLoginError(getActivity(), exception, "out");
            } else {
                saveAccount(account);
                finishScreen();
            }
        }
    }

    public void finishScreen() {
        getActivity().finish();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        loaderManager = getLoaderManager();
        // After re-creation of a retained instance, a check still in flight is shown again, and
        // initLoader reconnects to the existing loader instead of starting a new one.
        if (loaderId != 0) {
            if (loaderManager.getLoader(loaderId) != null) {
                showErrorMessage(loaderId);
                Bundle bundle = new Bundle();
                bundle.putParcelable("ACCOUNT", account);
                loaderManager.initLoader(loaderId, bundle, this);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retaining the instance keeps account, loaderId and the registered tasks across
        // configuration changes.
        setRetainInstance(true);
        accountId = getArguments().getLong("accountId");
    }

    /**
     * Records the id and shows its message before the loader is built.
     */
    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        showErrorMessage(id);
        loaderId = id;

        AccountLoader loader = null;
        // The account comes from the Bundle, so the loader checks the values present when the
        // check was started.
        EmailAccount account = (EmailAccount) args.getParcelable("ACCOUNT");
        switch (id) {
            case 1:
                loader = new InboundCheckLoader(getActivity(), account);
                break;
            case 2:
                loader = new OutboundCheckLoader(getActivity(), account);
                break;
            default:
                break;
        }
        return loader;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragm_edit_email_servers, container, false);
        // loadAccount reads this holder, so it has to exist first.
        views = new ServerSetupViewHolder(v);
        loadAccount();
        return v;
    }

    @Override
    public void onLoadFinished(Loader loader, Object o) {
        // A check loader's result is an Exception, or null on success.
        onValidationFinished(loader, (Exception) o);
    }

    @Override
    public void onLoaderReset(Loader loader) {
        // A reset leaves no check in flight, so the progress view is hidden.
        loaderId = 0;
        hideErrorMessage();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-reads the stored account, which replaces form edits not yet saved.
        loadAccount();
    }
}

/*
 * Drives a three-pane Android screen (left, middle and right containers) by replacing fragments
 * and launching activities. On a single-pane layout, several actions start an activity instead of
 * filling a pane. dispatchVo takes each ComposeScreenVo update and posts it to the screen as a
 * FacadeUpdateTask. handleVo reads the shared configuration field to decide which fragment each
 * pane gets and whether the ThreeScreenHolder expands or collapses. The navigator and the sync
 * receiver are set up only on single-pane layouts.
 */
package com.cisco.bce.ui.facades;

import android.app.ActionBar;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;
import android.widget.Toast;

import com.cisco.bce.R;
import com.cisco.bce.applicationController.ApplicationContext;
import com.cisco.bce.applicationController.BaseBCEActivity;
import com.cisco.bce.applicationController.ContentStorage;
import com.cisco.bce.applicationController.ControllerType;
import com.cisco.bce.applicationController.MessageBundleFactory;
import com.cisco.bce.asyncRequests.GetEmailInfoAsyncRequest;
import com.cisco.bce.db.AccountDao;
import com.cisco.bce.db.DatabaseManager;
import com.cisco.bce.db.DatabaseProvider;
import com.cisco.bce.dbObject.Account;
import com.cisco.bce.dbObject.Folder;
import com.cisco.bce.dbObject.Message;
import com.cisco.bce.dbObject.SecureAccount;
import com.cisco.bce.emailclient.util.MailAccountUtils;
import com.cisco.bce.fragment.AccountListFragment;
import com.cisco.bce.fragment.DetailsContainerFragment;
import com.cisco.bce.fragment.ErrorFragment;
import com.cisco.bce.fragment.FragmentType;
import com.cisco.bce.fragment.LoginFragment;
import com.cisco.bce.fragment.LoginFragment2;
import com.cisco.bce.fragment.MessageListFragment;
import com.cisco.bce.fragment.ProgressFragment;
import com.cisco.bce.fragment.ReadMessageFragment;
import com.cisco.bce.fragment.ScreenId;
import com.cisco.bce.model.AndroidEnvelopeCover;
import com.cisco.bce.model.Auth;
import com.cisco.bce.model.Request;
import com.cisco.bce.model.SingleRecipient;
import com.cisco.bce.preference.MainPreferenceActivity;
import com.cisco.bce.resources.StringResources;
import com.cisco.bce.host.PreferencesProvider;
import com.cisco.bce.service.RequestStatus;
import com.cisco.bce.session.ClientSession;
import com.cisco.bce.ui.ActionBack;
import com.cisco.bce.ui.LandscapeCompose;
import com.cisco.bce.ui.ManageScreenView;
import com.cisco.bce.ui.NavigationCallbacks;
import com.cisco.bce.ui.NavigationController;
import com.cisco.bce.ui.SettingsPhone;
import com.cisco.bce.ui.SimpleLandingScreenLogin;
import com.cisco.bce.ui.SimpleLoginActivity;
import com.cisco.bce.ui.transitions.Transition;
import com.cisco.bce.utils.DeviceInfo;
import com.cisco.bce.uri.UriBuilder;
import com.cisco.bce.vos.ComposeScreenVo;
import com.cisco.bce.widget.ExpandState;
import com.cisco.bce.widget.ThreeScreenHolder;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.exception.ExceptionUtils;

/**
 * Method names do not match what they show: showPasswordScreen shows the message list, showContent
 * shows LoginFragment2, showAccount opens a message, showSettings shows ReadMessageFragment and
 * showFolder opens a settings activity.
 */
public class SimpleLandingScreenFacade extends BaseFacade implements MainScreenFacade {
    final ManageScreenView screen;
    final View rootView;
    final FragmentManager fragmentManager;
    final StringResources resources;
    NavigationController navigator;
    /**
     * Starts with every pane null and both flags false, so handleVo on an untouched configuration
     * only clears the loading flag of a middle-pane LoginFragment2.
     */
    Configuration configuration = new Configuration();
    private final ActionBar actionBar;
    private final PreferencesProvider preferences;
    /**
     * The unqualified LandingScreenListener resolves to this package, because the com.cisco.bce.ui
     * class of that name is not imported. Field initializers run before the constructor body, so
     * this is already set when initNavigator reads it.
     */
    private NavigationCallbacks callback = new LandingScreenListener(this);


    public SimpleLandingScreenFacade(
            ManageScreenView screen,
            View view,
            ActionBar actionBar,
            FragmentManager fragmentManager,
            StringResources stringResources,
            PreferencesProvider preferences
    ) {
        // Each argument is checked in parameter order, and the first null one throws before any
        // later field is assigned.
        if (screen == null) {
            throw new NullPointerException("Screen is null");
        }
        this.screen = screen;
        if (view == null) {
            throw new NullPointerException("View is null");
        }
        this.rootView = view;
        if (actionBar == null) {
            throw new NullPointerException("Action Bar is null");
        }
        this.actionBar = actionBar;
        if (fragmentManager == null) {
            throw new NullPointerException("Fragment Manager is null");
        }
        this.fragmentManager = fragmentManager;
        if (stringResources == null) {
            throw new NullPointerException("Resources are null");
        }
        this.resources = stringResources;
        if (preferences == null) {
            throw new NullPointerException("Preferences are null");
        }
        this.preferences = preferences;
        // Runs last because it reads resources, rootView, actionBar, preferences and callback,
        // which are all assigned above.
        initNavigator();
    }


    /**
     * Applies the current configuration pane by pane, left, then middle, then right, then the
     * loading flag, then the navigator. Each step uses the same state bundle from the update.
     */
    void handleVo(ComposeScreenVo vo) {

        final Configuration config = configuration;
        final Bundle bundle = vo.getState();

        // The account list is only added if the left pane is empty, so repeated updates do not
        // stack it.
        if (config.leftScreen == FacadeScreen.ACCOUNTS_SCREEN) {
            showAccountFragment(bundle);
        }

        // A middle value with no case here leaves the middle pane as it is.
        if (config.middleScreen != null) {
            switch (config.middleScreen) {
                case MESSAGES_SCREEN: {
                    showPasswordScreen(bundle);
                }
                break;
                case LOGO_SCREEN: {
                    clearScreens();
                }
                break;
                case MANAGE_LOGIN_SCREEN: {
                    showContent(bundle);
                }
                break;
            }
        }

        // A null right screen leaves the holder untouched, while any listed value besides
        // ERROR_SCREEN expands or collapses it.
        if (config.rightScreen != null) {
            switch (config.rightScreen) {
                case MESSAGE_LOGIN_SCREEN: {
                    showAccount(bundle);
                    expandHolder();
                }
                break;
                case PROGRESS_AFTER_LOGIN_SCREEN: {
                    showFragment(ScreenId.PROGRESS_FRAGMENT_AFTER_LOGIN);
                    expandHolder();
                }
                break;
                case MESSAGE_DECRYPTED_SCREEN: {
                    showSettings(bundle);
                    expandHolder();
                }
                break;
                // With a null hint nothing happens: no error is shown and the holder is neither
                // expanded nor collapsed.
                case ERROR_SCREEN: {
                    String hint = vo.getHint();
                    if (hint != null) {
                        showErrorMessage(hint);
                        expandHolder();
                    }
                }
                break;
                default: {
                    collapseHolder();
                }
                break;
            }
        }

        // commit() only schedules a transaction, so this lookup may find the fragment that was in
        // the middle pane before the replacements above.
        if (config.middleExpanded) {
            Fragment fragment = fragmentManager.findFragmentById(R.id.middleScreen);
            if (fragment != null && fragment instanceof LoginFragment2) {
                ((LoginFragment2) fragment).setLoading(true);
            }
        } else {
            Fragment fragment = fragmentManager.findFragmentById(R.id.middleScreen);
            if (fragment != null && fragment instanceof LoginFragment2) {
                ((LoginFragment2) fragment).setLoading(false);
            }
        }

        // The state is restored before register is called. navigator is only created on
        // single-pane layouts.
        if (config.navigatorRefresh) {
            navigator.restoreState(bundle);
            navigator.register();
        }

    }

    private void initNavigator() {
        // The navigator needs a ClientSession built from the database, preferences, strings and
        // content storage. The cast requires the root view's context to be a BaseBCEActivity.
        if(!resources.getBoolean2(R.bool.two_pane)) {
            ContentStorage storage = (ContentStorage) ApplicationContext.getStorage(ControllerType.STORAGE);

            ClientSession cs = new ClientSession(DatabaseManager.getDatabase(), preferences, resources, storage);
            navigator = new NavigationController(rootView.getContext(), actionBar, callback, cs);
            ((BaseBCEActivity) rootView.getContext()).setSyncResultReceiver(new SyncResultReceiver(this));
        }
    }

    /**
     * Clears the screen state, then has the screen execute an EMAIL_GET_INFO request. The request
     * is stored through GetEmailInfoAsyncRequest into the given bundle.
     */
    private void requestEmailInfo(Bundle bundle) {
        screen.resetScreenState();
        final Request request = new Request();
        request.setOperation(RequestStatus.EMAIL_GET_INFO);

        GetEmailInfoAsyncRequest emailInfoRequest = new GetEmailInfoAsyncRequest();
        emailInfoRequest.setRequest(request);
        // The bundle returned by saveToBundle is the one that gets executed, not necessarily the
        // one passed in.
        bundle = emailInfoRequest.saveToBundle(bundle);

        screen.executeRequest(bundle);
    }

    /**
     * Empties the whole three-pane screen: first the back stack, then whatever sits in each pane.
     */
    final void clearFragments() {
        // The count is read once, so the loop pops exactly that many entries. With 3 entries, it
        // makes 3 immediate pops.
        int count = fragmentManager.getBackStackEntryCount();
        for (int i = 0; i < count; i++) {
            fragmentManager.popBackStackImmediate();
        }

        FragmentTransaction transaction = fragmentManager.beginTransaction();
        Fragment fragment;

        fragment = fragmentManager.findFragmentById(R.id.leftScreen);
        if (fragment != null) {
            transaction.remove(fragment);
        }
        fragment = fragmentManager.findFragmentById(R.id.middleScreen);
        if (fragment != null) {
            transaction.remove(fragment);
        }
        fragment = fragmentManager.findFragmentById(R.id.rightScreen);
        if (fragment != null) {
            transaction.remove(fragment);
        }

        // Removing with state loss allowed lets this run after the activity state is saved.
        // Executing the pending transactions makes the removals done when the method returns.
        transaction.commitAllowingStateLoss();
        fragmentManager.executePendingTransactions();
    }

    /**
     * Called when a pane's work is done. It finishes the screen, navigates back, or removes the
     * right-pane fragment.
     */
    @Override
    public void onComplete() {
        Fragment leftFragment = fragmentManager.findFragmentById(R.id.leftScreen);
        Fragment fragment = fragmentManager.findFragmentById(R.id.rightScreen);

        // Without a left pane the screen closes; otherwise the right pane is removed first
        if (leftFragment == null) {
            screen.finish();
        } else if (fragment == null) {
            screen.navigateBack();
        } else {
            // The right-pane fragment is always removed here. The state reset and collapse follow
            // only for the fragment kinds checked below, so any other kind leaves the holder
            // expanded.
            fragmentManager.beginTransaction().
                    remove(fragment).
                    commitAllowingStateLoss();
            if (fragment instanceof ReadMessageFragment) {
                screen.resetScreenState();
                collapseHolder();
            } else if (fragment instanceof ProgressFragment) {
                screen.resetScreenState();
                collapseHolder();
            } else if (fragment instanceof LoginFragment || fragment instanceof ErrorFragment || ( fragment != null &&  fragment.getTag().equals(ScreenId.DRAFT_PASSWORD_FRAGMENT.toString()))) {
                screen.resetScreenState();
                collapseHolder();
            }
        }
    }

    /**
     * Shows a MessageListFragment in the middle pane, tagged LANDING_FRAGMENT. collapseHolder and
     * showAccount find the list by that tag.
     */
    @Override
    public void showPasswordScreen(Bundle bundle) {
        // The title comes from the long under folderId, whereas showContent reads a serialized
        // Folder instead.
        if(resources.getBoolean2(R.bool.two_pane)) {
            Folder currentFolder = Folder.fromCode(bundle.getLong("folderId"));
            actionBar.setTitle(currentFolder.getLabel());
        }

        final Fragment messageListFragment = MessageListFragment.newInstance(bundle);
        try {
            fragmentManager.
                beginTransaction().
                replace(R.id.middleScreen, messageListFragment, ScreenId.LANDING_FRAGMENT.name()).
                setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).
                commit();
        }
        catch (Exception e) {
            // If the commit throws, the full stack trace is reported and the screen is finished
            // rather than left without a list.
            ApplicationContext.getAppComponent().onMessage(SimpleLandingScreenFacade.class.getName() + ".showLandingScreen: " + ExceptionUtils.getFullStackTrace(e));
            screen.finish();
        }
    }

    /**
     * Opens a draft for the message, using the password fragment in the right pane on two-pane
     * layouts or SimpleLoginActivity otherwise. If any argument is null, it returns without doing
     * anything.
     */
    @Override
    public void showMessage(Account account, Folder folder, Message message) {
        if ((account == null) || (folder == null) || (message == null)) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putLong("accountId", account.getId());
        bundle.putLong("folderId", folder.getCode());

        bundle.putParcelable(Account.class.getName(), account);
        bundle.putSerializable(Folder.class.getName(), folder);
        bundle.putParcelable(Message.class.getName(), message);

        // The Auth username is the account's email from AccountDao, while the Request query is the
        // account's user name.
        Auth auth = new Auth();
        auth.setUsername(AccountDao.getEmail(account));
        bundle.putParcelable(Auth.class.getName(), auth);

        Request request = new Request();
        String userName = account.getUserName();
        request.setQuery(userName);
        bundle.putParcelable(Request.class.getName(), request);

        String[] accountIds = MailAccountUtils.getEncryptedAccountIds(ApplicationContext.getInstance());
        // With no encrypted account ids, the failure is reported and a toast is shown, and no
        // draft screen opens.
        if (accountIds.length == 0) {
            ApplicationContext.getAppComponent().onMessage(ManageScreenView.class.getName() + ".showComposeScreen: Control for compose is shown but no encrypt accounts");
            Toast.makeText(rootView.getContext(), R.string.msg_general_app_failure, Toast.LENGTH_SHORT).show();
        } else {
            AndroidEnvelopeCover cover = new AndroidEnvelopeCover();

            cover.setToRecipients(message.getRecipients());
            cover.setCcRecipients(message.getCcRecipients());
            cover.setBccRecipients(message.getBccRecipients());
            cover.setReplyTo(message.getSubject());

            {
                // Each encrypted account id becomes one SingleRecipient with a null first
                // argument, stored as the cover's attachments. For ids {"a","b"}, the list holds
                // two entries.
                List<SingleRecipient> recipients = new ArrayList<SingleRecipient>();
                for (String id : accountIds) {
                    SingleRecipient recipient = new SingleRecipient(null, id);
                    recipients.add(recipient);
                }
                cover.setAttachments(new ArrayList<SingleRecipient>(recipients));
            }

            bundle.putParcelable(AndroidEnvelopeCover.class.getName(), cover);
            bundle.putSerializable(FragmentType.class.getName(), FragmentType.DRAFT);
            bundle.putSerializable("transitionDestination", LandscapeCompose.class);
            // The holder is expanded before the password fragment is committed into the right
            // pane.
            if (resources.getBoolean2(R.bool.two_pane)) {
                Fragment fragment = LoginFragment2.newInstance(bundle);
                expandHolder();
                fragmentManager.
                        beginTransaction().
                        replace(R.id.rightScreen, fragment, ScreenId.DRAFT_PASSWORD_FRAGMENT.name()).
                        setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).
                        commit();
            } else {
                Intent intent = screen.createIntent(SimpleLoginActivity.class);
                intent.putExtras(bundle);
                screen.startIntent(intent);
            }
        }
    }

    /**
     * The parameter shadows the screen field and is used only as the tag. The fragment is always a
     * ProgressFragment with empty arguments.
     */
    @Override
    public void showFragment(ScreenId screen) {
        final Fragment fragment = ProgressFragment.newInstance(new Bundle());
        fragmentManager.
                beginTransaction().
                replace(R.id.rightScreen, fragment, screen.name()).
                setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).
                commit();
    }

    /**
     * The VO's fields are read on the calling thread. The work is posted to the screen as a
     * FacadeUpdateTask rather than run here.
     */
    public void dispatchVo(final ComposeScreenVo vo) {
        if (vo == null) {
            throw new NullPointerException("Vo is null");
        }
        final boolean isLoading = vo.isLoading();
        final Transition transition = vo.getTransition();
        boolean isReady = vo.isReady();
        final RequestStatus service = vo.getService();
        screen.postRunnable(new FacadeUpdateTask(this, vo, isLoading, isReady, service, transition));
    }

    /**
     * Any update object that is not a ComposeScreenVo fails the cast with a ClassCastException.
     */
    @Override
    public void onChanged(Object updateObject) {
        dispatchVo((ComposeScreenVo) updateObject);
    }

    @Override
    public void showErrorMessage(String message) {
        final Fragment fragment = ErrorFragment.newInstance(message);
        fragmentManager.
                beginTransaction().
                replace(R.id.rightScreen, fragment, ScreenId.ERROR_FRAGMENT.name()).
                setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).
                commit();
    }

    /**
     * Puts a DetailsContainerFragment in the middle pane on two-pane layouts. It does nothing on
     * single-pane layouts.
     */
    @Override
    public void clearScreens() {
        // Reads the flag through the view's resources, not the StringResources field.
        if(rootView.getResources().getBoolean(R.bool.two_pane)) {
            DetailsContainerFragment fragment = new DetailsContainerFragment();
            fragmentManager.
                    beginTransaction().
                    replace(R.id.middleScreen, fragment, ScreenId.DETAILS_CONTAINER_FRAGMENT.name()).
                    commit();
        }
    }

    /**
     * Shows LoginFragment2 in the middle pane with manage arguments for Folder.MANAGE. The account
     * comes from the bundle or is loaded by its id.
     */
    @Override
    public void showContent(Bundle bundle) {
        if(resources.getBoolean2(R.bool.two_pane)) {
            // The title is set from the serialized Folder even if the method returns early below.
            Folder currentFolder = (Folder) bundle.getSerializable(Folder.class.getName());
            actionBar.setTitle(currentFolder.getLabel());
        }
        Account account = bundle.getParcelable(Account.class.getName());
        if (account == null) {
            long accountId = bundle.getLong("accountId");
            // Bundle.getLong returns 0 for a missing key, so with neither an account nor an id,
            // nothing is shown.
            if (accountId == 0) {
                return;
            }
            account = DatabaseManager.getDatabase().getAccountDao().findById(accountId);
        }

        String email = AccountDao.getEmail(account);
        String emailAddress = account.getEmailAddress();
        int domainHash = screen.getDomainHash();

        Bundle arguments = MessageBundleFactory.createManageArguments(bundle, Folder.MANAGE, email, emailAddress, domainHash);
        arguments.putParcelable(Account.class.getName(), account);
        LoginFragment2 loginFragment = LoginFragment2.newInstance(arguments);

        fragmentManager.
                beginTransaction().
                replace(R.id.middleScreen, loginFragment, ScreenId.PASSWORD_FRAGMENT.name()).
                setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).
                commit();
    }

    /**
     * Reloads the account list when it is in the left pane. Otherwise it asks the navigator, if
     * one exists, to refresh its items.
     */
    @Override
    public void refreshScreen() {
        final AccountListFragment accountListFragment = (AccountListFragment) fragmentManager.findFragmentById(R.id.leftScreen);
        if (accountListFragment != null) {
            accountListFragment.loadAccountsAsync();
        } else {
            clearNavigator();
        }
    }

    /**
     * Opens settings. The bundle, when given, is changed in place before it becomes the intent's
     * extras.
     */
    @Override
    public void showFolder(Bundle bundle) {
        final Intent result;
        // Only two-pane layouts that are not seven-inch tablets get MainPreferenceActivity.
        // Seven-inch tablets and single-pane layouts get SettingsPhone.
        if (resources.getBoolean2(R.bool.two_pane) && !resources.getBoolean2(R.bool.seven_inch_tab)) {
            result = screen.createIntent(MainPreferenceActivity.class);
        } else {
            result = screen.createIntent(SettingsPhone.class);
        }
        if (bundle != null) {
            String source = "settingsGetFromItem";
            bundle.putString("settingsGetFrom", source);
            // Copies accountId to accountIdFrom. If accountId is missing, 0 is stored.
            bundle.putLong("accountIdFrom", bundle.getLong("accountId"));
            result.putExtras(bundle);
        }
        // From Honeycomb on, the activity starts plainly. Older versions start it for a result
        // with request code 4.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            screen.startIntent(result);
        } else {
            screen.startIntentForResult(result, 4);
        }
    }

    /**
     * Expands only from COLLAPSED, so calling it again is harmless. It does nothing when the
     * layout has no ThreeScreenHolder.
     */
    public void expandHolder() {
        ThreeScreenHolder holder = (ThreeScreenHolder) rootView.findViewById(R.id.threeScreenHolder);
        if (holder != null) {
            if (holder.getState() == ExpandState.COLLAPSED) {
                holder.expand();
            }
        }
    }

    /**
     * Opens the message in the bundle. It reads a LoginFragment or a progress screen into the
     * right pane on two-pane layouts, or starts SimpleLandingScreenLogin otherwise. Both account
     * and message must be in the bundle.
     */
    @Override
    public void showAccount(Bundle bundle) {
        Account account = (Account) bundle.getParcelable(Account.class.getName());
        // Settings are read from the account's own preferences file, named by its config path.
        SharedPreferences preferences = this.preferences.getSharedPreferences(account.getConfigPath(), Context.MODE_PRIVATE);
        String email = AccountDao.getEmail(account);
        Message message = bundle.getParcelable(Message.class.getName());
        String internalEmailAddress = account.getEmailAddress() + "_" + account.getUserName();
        Folder folder = message.getFolder();
        String id = message.getFilePath();
        Uri attachmentUri = UriBuilder.metaUri(internalEmailAddress, folder, id);
        String attachment = attachmentUri.toString();
        String content = message.getFilePath();
        String linkGettingPassword = preferences.getString(resources.getString(R.string.prefkey_forgot_password_url), "");

        // The forgot-password link is taken from the first non-empty source: the account
        // preference, then a secure account found by the message's modified time, then the
        // message's attachment info. A modified time of 0 skips the database lookup.
        if (linkGettingPassword.isEmpty() && message.getModifiedTime() != 0) {
            DatabaseProvider db = DatabaseManager.getDatabase();
            // With no secure account stored for that value, the link is left unset.
            SecureAccount secureAccount = db.getContactDao().findById(message.getModifiedTime());
            if (secureAccount != null) {
                linkGettingPassword = secureAccount.getForgotPasswordUrl();
            }
        }
        if (linkGettingPassword.isEmpty() && message.getAttachmentInfo() != null
                && !message.getAttachmentInfo().isEmpty()) {
            linkGettingPassword = message.getAttachmentInfo();
        }

        Bundle arguments = MessageBundleFactory.createMessageArguments(bundle, account, message, email, attachment, content, linkGettingPassword);

        // Any exception in this block is caught and dropped, so expandHolder is then skipped. An
        // offline return also skips it.
        if (resources.getBoolean2(R.bool.two_pane)) {
            try {
                // Without a cached body the message info is fetched first
                if (message.getFilePath().isEmpty()) {
                    if (!DeviceInfo.isNetworkConnected()) {
                        BaseBCEActivity activity = (BaseBCEActivity) resources;
                        activity.showAlertDialog(ScreenId.ALERT_NO_CONNECTION, R.drawable.icon_warning,
                                R.string.cannot_get_mail, resources.getString(R.string.msg_no_connection),
                                R.string.reply_ok, 0, new Bundle());
                        return;
                    }
                    requestEmailInfo(bundle);
                    showFragment(ScreenId.PROGRESS_FRAGMENT_GET_INFO);

                } else {
                    DatabaseProvider db = DatabaseManager.getDatabase();
                    Message messageTmp = db.getMessageDao().getMessage(account, message.getId());
                    // The stored copy is checked as well, so a message whose bundle still shows a
                    // file path is fetched again if the database row has none.
                    if (messageTmp.getFilePath().isEmpty()) {
                        if (!DeviceInfo.isNetworkConnected()) {
                            BaseBCEActivity activity = (BaseBCEActivity) resources;
                            activity.showAlertDialog(ScreenId.ALERT_NO_CONNECTION, R.drawable.icon_warning,
                                    R.string.cannot_get_mail, resources.getString(R.string.msg_no_connection),
                                    R.string.reply_ok, 0, new Bundle());
                            return;
                        }
                        // The info request goes out, and a progress fragment fills the right pane
                        // until the result arrives.
                        requestEmailInfo(bundle);
                        showFragment(ScreenId.PROGRESS_FRAGMENT_GET_INFO);
                    } else {
                        final Fragment fragment = LoginFragment.newInstance(arguments);
                        fragmentManager.
                                beginTransaction().
                                replace(R.id.rightScreen, fragment, ScreenId.PASSWORD_FRAGMENT.name()).
                                commit();
                    }
                }

                expandHolder();
            } catch (Exception ignored) {
            }
        } else {

            // On single-pane layouts, the list selection is cleared before the message screen
            // starts as its own activity.
            MessageListFragment fragment = ((MessageListFragment) fragmentManager.findFragmentByTag(ScreenId.LANDING_FRAGMENT.name()));
            if (fragment != null) {
                fragment.clearSelection();
            }
            // The key is the name of the com.cisco.bce.ui LandingScreenListener class, not the
            // listener class used for callback. The value names ActionBack.
            arguments.putString(com.cisco.bce.ui.LandingScreenListener.class.getName(), ActionBack.class.getName());
            Intent intent = screen.createIntent(SimpleLandingScreenLogin.class);
            intent.putExtras(arguments);
            screen.startIntent(intent);
        }
    }

    /**
     * Collapses only from EXPANDED. It first clears the list selection and sets the current
     * position to -1, so no row stays selected once the right pane hides.
     */
    public void collapseHolder() {
        ThreeScreenHolder holder = (ThreeScreenHolder) rootView.findViewById(R.id.threeScreenHolder);
        if (holder != null) {
            if (holder.getState() == ExpandState.EXPANDED) {
                MessageListFragment fragment = ((MessageListFragment) fragmentManager.findFragmentByTag(ScreenId.LANDING_FRAGMENT.name()));
                if (fragment != null) {
                    fragment.clearSelection();
                    fragment.setCurrentPosition(-1);
                }
                holder.collapse();
            }
        }
    }

    /**
     * Does nothing on single-pane layouts.
     */
    @Override
    public void showSettings(Bundle bundle) {
        if (resources.getBoolean2(R.bool.two_pane)) {
            final Fragment fragment = ReadMessageFragment.newInstance(bundle);
            // One back-stack entry is popped immediately before the ReadMessageFragment replaces
            // the right pane.
            fragmentManager.popBackStackImmediate();
            fragmentManager.
                    beginTransaction().
                    replace(R.id.rightScreen, fragment, ScreenId.CONTENT_FRAGMENT.name()).
                    setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).
                    commit();
        }
    }

    /**
     * Despite the name, this refreshes the navigator's items. It does nothing on two-pane layouts,
     * where no navigator is created.
     */
    public void clearNavigator() {
        if (navigator != null) {
            navigator.refreshItemsAsync();
        }
    }

    /**
     * A null bundle becomes an empty one. The fragment is added rather than replaced, and only
     * when the left pane is empty, so it appears once.
     */
    public void showAccountFragment(Bundle bundle) {
        if (bundle == null) {
            bundle = new Bundle();
        }
        if (rootView.getResources().getBoolean(R.bool.two_pane) && fragmentManager.findFragmentById(R.id.leftScreen) == null) {
            AccountListFragment fragment = AccountListFragment.newInstance(bundle);
            fragmentManager.
                    beginTransaction().
                    add(R.id.leftScreen, fragment, ScreenId.ACCOUNT_FRAGMENT.name()).
                    commit();
        }
    }


    /**
     * Holds which screen each pane shows, whether the middle LoginFragment2 should show loading,
     * and whether the navigator should reload. It is parcelable so it can be saved and restored.
     */
    public static class Configuration implements Parcelable {

        public boolean middleExpanded;
        public FacadeScreen leftScreen;
        public FacadeScreen middleScreen;
        public FacadeScreen rightScreen;
        public boolean navigatorRefresh;

        public Configuration() {
        }

        /**
         * Reads fields in the exact order writeToParcel writes them: the three screens, then the
         * two flags stored as 1 or 0. Changing one side breaks the other.
         */
        public Configuration(Parcel source) {
            this.leftScreen = (FacadeScreen) source.readSerializable();
            this.middleScreen = (FacadeScreen) source.readSerializable();
            this.rightScreen = (FacadeScreen) source.readSerializable();
            this.middleExpanded = source.readInt() == 1;
            this.navigatorRefresh = source.readInt() == 1;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeSerializable(leftScreen);
            dest.writeSerializable(middleScreen);
            dest.writeSerializable(rightScreen);
            dest.writeInt(middleExpanded ? 1 : 0);
            dest.writeInt(navigatorRefresh ? 1 : 0);
        }

        /**
         * Every Configuration is rebuilt through the Parcel constructor.
         */
        public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
            public Configuration createFromParcel(Parcel in) {
                return new Configuration(in);
            }

            public Configuration[] newArray(int size) {
                return new Configuration[size];
            }
        };
    }
}

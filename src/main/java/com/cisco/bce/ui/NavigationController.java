/*
 * Drives the action bar's list navigation: it loads account and folder rows off the UI thread,
 * builds the drop-down list and turns spinner selections into listener callbacks. register and
 * reload start an AccountLoadTask thread whose result comes back through handler to
 * NavigationUpdateTask, which installs the adapters and preselects the row matching
 * selectedAccountId and selectedFolderId. refreshItemsAsync runs ReloadTask on a new thread, and
 * ReloadUpdateTask puts the rebuilt rows into the existing adapter. Fields are package-visible so
 * these tasks can read and write them directly.
 */
package com.cisco.bce.ui;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;

import com.cisco.bce.R;
import com.cisco.bce.adapter.NavigationAdapter;
import com.cisco.bce.applicationController.ApplicationContext;
import com.cisco.bce.db.DatabaseManager;
import com.cisco.bce.dbObject.Account;
import com.cisco.bce.dbObject.AccountMetrics;
import com.cisco.bce.dbObject.Folder;
import com.cisco.bce.dbObject.FolderMetrics;
import com.cisco.bce.dbObject.NavigationElement;
import com.cisco.bce.service.ExtrasBundle;
import com.cisco.bce.emailclient.util.MailAccountUtils;
import com.cisco.bce.session.ClientSession;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.lang.exception.ExceptionUtils;

public class NavigationController implements ActionBar.OnNavigationListener {
    Context context;
    ClientSession session;
    NavigationAdapter adapter;
    NavigationSpinnerAdapter navigationAdapter;
    private NavigationCallbacks listener;
    ActionBar actionBar;
    /**
     * Bound to the Looper of the thread that builds the controller, so posted tasks run there;
     * construction must happen on a thread with a Looper, normally the UI thread.
     */
    Handler handler = new Handler();
    /**
     * Last handled position and id; both start at -1 so the first real selection always passes the
     * repeat check.
     */
    private int lastPosition = -1;
    private long lastItemId = -1;
    /**
     * Never negative, because adjustBusyCount clamps decrements at zero.
     */
    private int busyCount = 0;

    /**
     * Target selection, set by restoreState, NavigationUpdateTask or a user pick;
     * NavigationUpdateTask uses it to choose the row to preselect.
     */
    long selectedAccountId;
    long selectedFolderId;

    public NavigationController(Context context, ActionBar actionBar, NavigationCallbacks listener, ClientSession session) {
        this.context = context;
        this.actionBar = actionBar;
        // The title stays visible only in the two-pane layout on SimpleLandingScreen; in every
        // other case it is hidden.
        if (!context.getResources().getBoolean(R.bool.two_pane) || !(context instanceof SimpleLandingScreen)) {
            this.actionBar.setDisplayShowTitleEnabled(false);
        }
        this.listener = listener;
        this.session = session;
    }

    /**
     * Flattens accounts into spinner rows: for each account whose preferences exist, the account
     * row, then Inbox and Sent rows, then a Manage row only when the user name is not "offline",
     * the recall preference (default "1") equals "1" ignoring case, and the contact DAO lists at
     * least one entry for the account. Example: two accounts where only the first qualifies for
     * Manage give 4 + 3 = 7 rows.
     */
    List buildNavigationItems(List accounts, Folder[] folders) {
        List items = new ArrayList();
        String prefkey_support_recall = context.getString(R.string.prefkey_support_recall);
        for (Iterator it = accounts.iterator(); it.hasNext();) {
            AccountMetrics account = (AccountMetrics) it.next();
            SharedPreferences settings = context.getSharedPreferences(account.getAccount().getConfigPath(), 0);
            if (settings != null) {
                items.add(account);
                // Inbox shows the account's unread count, Sent its deleted count and Manage its
                // total count.
                FolderMetrics inboxFolder = new FolderMetrics();
                inboxFolder.setFolder(Folder.INBOX);
                inboxFolder.setAccount(account.getAccount());
                inboxFolder.setCount(account.getUnreadCount());
                items.add(inboxFolder);
                FolderMetrics sentFolder = new FolderMetrics();
                sentFolder.setFolder(Folder.SENT);
                sentFolder.setAccount(account.getAccount());
                sentFolder.setCount(account.getDeletedCount());
                items.add(sentFolder);
                String support_recall =  settings.getString(prefkey_support_recall, "1");
                List folderlist =  DatabaseManager.getDatabase().getContactDao().listByAccount(account.getAccount().getId());
                if (!account.getAccount().getUserName().equals("offline") && support_recall.equalsIgnoreCase("1") && folderlist.size() > 0) {

                    FolderMetrics vipFolder = new FolderMetrics();
                    vipFolder.setFolder(Folder.MANAGE);
                    vipFolder.setAccount(account.getAccount());
                    vipFolder.setCount(account.getTotalCount());
                    items.add(vipFolder);
                }

            }

        }

        return items;
    }

    /**
     * Starts a Sent folder sync at most once per account: the UI flag is committed before anything
     * else, so later Sent selections skip this block whatever happens next, and the IMAP folder
     * service starts only if the separate sync flag is still false. These preferences are keyed by
     * the account label.
     */
    private void syncSentFolderOnce(Account account, long accId) {
        SharedPreferences settings = context.getSharedPreferences(account.getLabel(), 0);
        if (!settings.getBoolean(context.getResources().getString(R.string.prefkey_sent_folder_sync_ui), false)) {
            settings.edit().putBoolean(context.getResources().getString(R.string.prefkey_sent_folder_sync_ui), true).commit();
            if (!settings.getBoolean(context.getResources().getString(R.string.prefkey_sent_folder_sync), false)) {
                Bundle extras = new Bundle();
                extras.putBoolean("SYNC_LATEST", true);
                ExtrasBundle extrasBundle = new ExtrasBundle(extras);
                extrasBundle.setAccountId(account.getId());
                extrasBundle.setFolderId(Folder.SENT.getCode());
                extras = extrasBundle.getBundle();
                MailAccountUtils.startImapFolderService(context, extras);
            }
        }
    }

    /**
     * extras may be null, in which case NavigationUpdateTask keeps the current selection ids.
     */
    private void startLoading(Bundle extras) {
        AccountLoadTask loader = new AccountLoadTask(this, extras);
        Thread thread = new Thread(loader);
        thread.start();
    }

    public void register() {
        listener.onAttached(this);
        startLoading(null);
    }

    /**
     * Only copies ids; they take effect when the next NavigationUpdateTask runs, so calling this
     * before register keeps them, since register passes null extras.
     */
    public void restoreState(Bundle savedInstanceState) {
        ExtrasBundle extras = new ExtrasBundle(savedInstanceState);
        selectedAccountId = extras.getAccountId();
        selectedFolderId = extras.getFolderId();
    }

    @Override
    public boolean onNavigationItemSelected(int position, long itemId) {
        // A repeated callback with the same position and id does nothing and still returns false.
        if ((lastPosition != position) || (lastItemId != itemId)) {
            lastPosition = position;
            lastItemId = itemId;
            try {
                ExtrasBundle extrasBundle = new ExtrasBundle(new Bundle());
                NavigationElement navigationElement = (NavigationElement) adapter.getItem(position);
                if (navigationElement instanceof AccountMetrics) {
                    selectedAccountId = ((AccountMetrics) navigationElement).getAccount().getId();
                    extrasBundle.setAccountId(selectedAccountId);
                    listener.onAccountSelected(this, extrasBundle.getBundle());
                } else if (navigationElement instanceof FolderMetrics) {
                    FolderMetrics folderMetrics = (FolderMetrics) navigationElement;

                    selectedAccountId = folderMetrics.getAccount().getId();
                    extrasBundle.setAccountId(selectedAccountId);
                    extrasBundle.setFolderId(folderMetrics.getFolder().getCode());
                    // The Manage row goes to onManageSelected; Inbox, Sent and any other folder
                    // row go to onFolderSelected.
                    if (folderMetrics.getFolder().getCode() == Folder.MANAGE.getCode()) {
                        listener.onManageSelected(this, extrasBundle.getBundle());
                    } else {
                        listener.onFolderSelected(this, extrasBundle.getBundle());
                    }

                    // selectedFolderId follows the chosen row only on SimpleLandingScreen; on
                    // SimpleManageScreen it is pinned to Manage, and in other contexts left as it
                    // was.
                    if (context instanceof SimpleLandingScreen) {
                        selectedFolderId = folderMetrics.getFolder().getCode();
                    } else if (context instanceof SimpleManageScreen) {
                        selectedFolderId = Folder.MANAGE.getCode();
                    }
                    if (selectedFolderId == Folder.SENT.getCode()) {
                        syncSentFolderOnce(folderMetrics.getAccount(), selectedFolderId);
                    }
                }
            } catch (Exception e) {
                // Any failure is reported with its full stack trace and the hosting activity is
                // closed; context must be an Activity for this cast.
                ApplicationContext.getAppComponent().onMessage(NavigationController.class.getName()
                        + ".onNavigationItemSelected: " + ExceptionUtils.getFullStackTrace(e));
                Activity activity = (Activity) context;
                activity.finish();
            }
        }
        return false;
    }

    /**
     * true increments; false decrements but stops at zero, so two false calls from 1 leave 0.
     */
    public void adjustBusyCount(boolean set) {
        if (set) {
            ++busyCount;
        } else {
            busyCount = busyCount > 0 ? busyCount - 1 : 0;
        }
    }

    public void reload(Bundle extras) {
        startLoading(extras);
    }

    /**
     * The change lands one second later on handler's thread via BusyCountTask; isBusy reflects the
     * old count until then.
     */
    public void setBusyDelayed(boolean set) {
        BusyCountTask busyCountTask = new BusyCountTask(this, set);
        handler.postDelayed(busyCountTask, 1000);
    }

    public boolean isBusy() {
        return busyCount > 0;
    }

    /**
     * Refreshes rows without creating a new adapter or changing the selection.
     */
    public void refreshItemsAsync() {
        ReloadTask reloadTask = new ReloadTask(this);
        Thread thread = new Thread(reloadTask);
        thread.start();
    }
}

/*
 * Runs on the controller's handler after AccountLoadTask finishes, turning the loaded account
 * metrics into the action bar's list navigation. It first applies any selection carried in the
 * loader's bundle, builds rows with buildNavigationItems, wraps a new NavigationAdapter in a
 * NavigationSpinnerAdapter and installs both. It then preselects the folder row matching
 * selectedAccountId and selectedFolderId, or row 0 when none matches. Before selecting, it raises
 * the busy count and resets the wrapper's flag so that the spinner's first getItemId call lowers
 * it again.
 */
package com.cisco.bce.ui;

import android.app.ActionBar;

import com.cisco.bce.R;
import com.cisco.bce.adapter.NavigationAdapter;
import com.cisco.bce.dbObject.AccountMetrics;
import com.cisco.bce.dbObject.Folder;
import com.cisco.bce.dbObject.FolderMetrics;
import com.cisco.bce.dbObject.NavigationElement;
import com.cisco.bce.service.ExtrasBundle;

import java.util.List;

class NavigationUpdateTask implements Runnable {
    final AccountLoadTask loader;
    final List accounts;

    NavigationUpdateTask(AccountLoadTask loader, List accounts) {
        this.loader = loader;
        this.accounts = accounts;
    }

    @Override
    public void run() {
        if (loader.bundle != null) {
            ExtrasBundle extras = new ExtrasBundle(loader.bundle);
            // Zero in the bundle means unset: the account falls back to the first loaded account
            // and the folder to Inbox, so extras with account 0 and folder 0 select the first
            // account's Inbox.
            long accountId = extras.getAccountId() != 0 ? extras.getAccountId() : ((AccountMetrics) accounts.get(0)).getAccount().getId();
            long folderId = extras.getFolderId() != 0 ? extras.getFolderId() : Folder.INBOX.getCode();
            loader.owner.selectedAccountId = accountId;
            loader.owner.selectedFolderId = folderId;
        }

        List navigationItems = loader.owner.buildNavigationItems(accounts, Folder.values());
        loader.owner.adapter = new NavigationAdapter(loader.owner.context, R.layout.action_bar_shown_item, navigationItems);
        loader.owner.adapter.setDropDownLayout(R.layout.action_bar_dropdown);
        loader.owner.navigationAdapter = new NavigationSpinnerAdapter(loader.owner.adapter, loader.owner);

        loader.owner.actionBar.setListNavigationCallbacks(loader.owner.navigationAdapter, loader.owner);
        loader.owner.actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
        int newSelection = -1;
        // Only folder rows can match, comparing the row's getId with selectedFolderId; account
        // rows are never chosen by this loop.
        for (int i = 0; i < loader.owner.adapter.getCount(); ++i) {
            NavigationElement item = (NavigationElement) loader.owner.adapter.getItem(i);
            if (item instanceof FolderMetrics  && (((FolderMetrics) item).getAccount().getId() == loader.owner.selectedAccountId) && (((FolderMetrics) item).getId() == loader.owner.selectedFolderId)) {
                newSelection = i;
                break;
            }
        }

        // the selected folder was found
        if (newSelection != -1) {
            // set the flag to indicate that the first selection has not occurred
            loader.owner.navigationAdapter.firstSelectionDone = false;
            // ensure busy indicator is displayed
            loader.owner.adjustBusyCount(true);
            loader.owner.actionBar.setSelectedNavigationItem(newSelection);
            // default to first item
        } else if (loader.owner.adapter.getCount() > 0) {
            // set the flag to indicate that the first selection has not occurred
            loader.owner.navigationAdapter.firstSelectionDone = false;
            // ensure busy indicator is displayed
            loader.owner.adjustBusyCount(true);
            // With no match, the first row is selected, which buildNavigationItems makes an
            // account row.
            loader.owner.actionBar.setSelectedNavigationItem(0);
        }

    }
}

/*
 * Connects the manage screen's vo to its fragments and settings. A vo change is posted to the
 * activity as a ManageScreenRefresh, and the transition it carries is cleared so the next change
 * does not replay it. access$3800 puts the selected account's list into the manage pane and
 * records the account in the Configuration that survives recreation. On single-pane layouts a
 * NavigationController over a ClientSession drives the account drop-down, and its picks come back
 * through ManageScreenCallbacks.
 */
package com.cisco.bce.ui.facades;

import android.app.ActionBar;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

import com.cisco.bce.R;
import com.cisco.bce.applicationController.ApplicationContext;
import com.cisco.bce.applicationController.ContentStorage;
import com.cisco.bce.applicationController.ControllerType;
import com.cisco.bce.db.DatabaseManager;
import com.cisco.bce.dbObject.Account;
import com.cisco.bce.fragment.PaginatorFragment;
import com.cisco.bce.fragment.ScreenId;
import com.cisco.bce.host.PreferencesProvider;
import com.cisco.bce.preference.MainPreferenceActivity;
import com.cisco.bce.resources.StringResources;
import com.cisco.bce.session.ClientSession;
import com.cisco.bce.ui.NavigationController;
import com.cisco.bce.ui.SettingsPhone;
import com.cisco.bce.ui.SimpleManageScreen;
import com.cisco.bce.ui.exception.StateSavedException;
import com.cisco.bce.ui.LifecycleState;
import com.cisco.bce.vos.Listener;
import com.cisco.bce.vos.ScreenVo;

/**
 * Facade behind the manage screen: it places the sent-message list of the selected account and
 * applies each change of the screen's vo.
 */
public class SimpleManageScreenFacade implements ContentScreenFacade, Listener {
    final SimpleManageScreen activity;
    final View view;
    final FragmentManager fragmentManager;
    final StringResources resources;
    /**
     * Configuration that survives recreation; access$3800 reads and writes accountId in it.
     */
    final Configuration state;
    /**
     * Stays null on two-pane layouts or without an action bar.
     */
    NavigationController navigationController;

    public SimpleManageScreenFacade(SimpleManageScreen activity, View view, ActionBar actionBar,
            FragmentManager fragmentManager, StringResources resources, PreferencesProvider preferences,
            Configuration state) {
        this.activity = activity;
        this.view = view;
        this.fragmentManager = fragmentManager;
        this.resources = resources;
        // A null state starts a new Configuration with accountId 0 and shown false.
        this.state = state != null ? state : new Configuration();
        // The drop-down of accounts and folders is there only on single-pane layouts.
        if (actionBar != null && !activity.getResources().getBoolean(R.bool.two_pane)) {
            ContentStorage storage = (ContentStorage) ApplicationContext.getStorage(ControllerType.STORAGE);
            ClientSession session = new ClientSession(DatabaseManager.getDatabase(), preferences, resources, storage);
            navigationController = new NavigationController(activity, actionBar, new ManageScreenCallbacks(this), session);
        }
    }

    public Configuration getConfiguration() {
        return state;
    }

    /**
     * Only STATE_SAVED and DESTROYED throw; PAUSED and STOPPED pass.
     */
    void checkStateNotSaved() throws StateSavedException {
        LifecycleState s = activity.getLifecycleOwner().getState();
        if (s == LifecycleState.STATE_SAVED || s == LifecycleState.DESTROYED) {
            throw new StateSavedException("Activity already has its state saved");
        }
    }

    /** Puts the list of the selection's account into the manage pane, unless it already shows it. */
    static void access$3800(SimpleManageScreenFacade facade, ScreenVo selection) {
        Account account = selection.getAccount();
        if (account == null) {
            return;
        }
        Fragment current = facade.fragmentManager.findFragmentById(R.id.manageScreen);
        // Example: with a PaginatorFragment shown for account 7 and a selection of account 7,
        // nothing is replaced; selecting account 8 replaces the list and stores 8.
        if (current instanceof PaginatorFragment && facade.state.accountId == account.getId()) {
            return;
        }
        facade.state.accountId = account.getId();
        Bundle args = new Bundle();
        args.putParcelable(Account.class.getName(), account);
        facade.fragmentManager.beginTransaction()
                .replace(R.id.manageScreen, PaginatorFragment.newInstance(args), ScreenId.LIST_FRAGMENT.name())
                .commit();
        // Runs the committed replace at once, so the new list is in the pane when this method
        // returns.
        facade.fragmentManager.executePendingTransactions();
    }

    /** Another account picked in the drop-down: the manage screen shows its list. */
    void showAccount(Bundle selection) {
        activity.openSelection(selection);
    }

    @Override
    public void onChanged(Object updateObject) {
        ScreenVo vo = (ScreenVo) updateObject;
        // The vo's ready flag, service and transition are read now and posted to the activity with
        // the vo.
        activity.postRunnable(new ManageScreenRefresh(this, true, vo, vo.isReady(), vo.getService(), vo.getTransition()));
        // Clearing the transition after capture keeps a later change of the same vo from
        // dispatching it again.
        vo.setTransition(null);
    }

    @Override
    public void showProgress(Bundle args) {
        activity.openSelection(args);
    }

    @Override
    public void showDecrypted(Bundle args) {
        // Example: a two-pane seven-inch tablet gets SettingsPhone; only two-pane layouts that are
        // not seven-inch get MainPreferenceActivity.
        boolean large = resources.getBoolean2(R.bool.two_pane) && !resources.getBoolean2(R.bool.seven_inch_tab);
        Intent intent = activity.createIntent(large ? MainPreferenceActivity.class : SettingsPhone.class);
        if (args != null) {
            args.putString("settingsGetFrom", "settingsGetFromItem");
            // Bundle.getLong returns 0 when accountId is absent, so accountIdFrom is then 0; the
            // caller's bundle is changed in place.
            args.putLong("accountIdFrom", args.getLong("accountId"));
            intent.putExtras(args);
        }
        activity.startActivity(intent);
    }

    /**
     * What the facade keeps across recreation: the account whose list is shown and whether the
     * screen was shown.
     */
    public static class Configuration implements Parcelable {
        /**
         * Id of the account whose list the manage pane shows; 0 until one is placed.
         */
        public long accountId;
        public boolean shown;

        public Configuration() {
        }

        /**
         * Reads the fields in the order writeToParcel writes them: the long, then the int flag,
         * where only 1 means true.
         */
        public Configuration(Parcel in) {
            accountId = in.readLong();
            shown = in.readInt() == 1;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeLong(accountId);
            dest.writeInt(shown ? 1 : 0);
        }

        public static final Parcelable.Creator CREATOR = new ConfigurationCreator2();
    }
}

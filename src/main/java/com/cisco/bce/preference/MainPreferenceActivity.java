/*
 * Hosts the settings header list: a general entry, one entry per stored account, and an
 * add-account entry, rebuilt from the account database in onBuildHeaders. Custom preference
 * clicks, OK results from alert dialogs and action-bar items are all routed to one TaskRegistry.
 * That registry is filled in onCreate and keyed by preference key, by screen id plus fragment
 * action, or by menu item id; a key with no task does nothing or falls through to the framework.
 * The selected header is kept in currentHeader, which header selection, state saving and
 * restoring, and the back button read or write. Shared-preference names are slash-escaped before
 * they reach the framework.
 */
package com.cisco.bce.preference;

import android.annotation.TargetApi;
import android.app.Fragment;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Parcelable;
import android.preference.Preference;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

import com.cisco.bce.R;
import com.cisco.bce.applicationController.AlarmScheduler;
import com.cisco.bce.applicationController.ApplicationContext;
import com.cisco.bce.applicationController.StorageListener;
import com.cisco.bce.applicationController.task.BaseTask;
import com.cisco.bce.applicationController.task.TaskRegistry;
import com.cisco.bce.db.DatabaseManager;
import com.cisco.bce.dbObject.Account;
import com.cisco.bce.emailclient.util.MailAccountUtils;
import com.cisco.bce.fragment.AlertDialogFragment;
import com.cisco.bce.fragment.ScreenId;
import com.cisco.bce.h.SlashEscaper;
import com.cisco.bce.host.FragmentResultCallback;
import com.cisco.bce.service.ExtrasBundle;
import com.cisco.bce.settings.PreferenceActionListener;
import com.cisco.bce.ui.AddAccountPickServiceScreen;
import com.cisco.bce.utils.FragmentAction;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * This activity encapsulates all the different PreferenceScreens we 
 * have for settings. 
 */

public class MainPreferenceActivity extends BaseBCEPreferenceActivity 
        implements PreferenceActionListener, FragmentResultCallback {

    /**
     * Lookups for unregistered keys return null, and each dispatcher below checks for that before
     * running a task.
     */
    private TaskRegistry actionRegistry = new TaskRegistry();
    AccountPreferenceHandler navigator;
    /**
     * onBuildHeaders replaces this with the list it fills, so it holds the headers currently
     * shown.
     */
    private List headers = new ArrayList();
    private StorageListener storageListener;
    /**
     * The header last selected. It is saved in onSaveInstanceState and read back by restoreHeader
     * under the Header class name as key.
     */
    Header currentHeader;
    Fragment currentFragment;
    /**
     * Set by onBuildHeaders. The general header sits at position 0 and accounts at 1 to
     * accountCount, so onHeaderClick treats position accountCount + 1 as the add-account header.
     */
    private int accountCount;

    /**
     * Restores the current header from the saved state.
     * @param state Save state from the previous instance
     */
    private void restoreHeader(Bundle state) {
        // State is null on a first launch, so currentHeader is left as it is.
        if (state != null) {
            currentHeader = state.getParcelable(Header.class.getName());
        }
    }

    /**
     * Clears padding and side margins on the list and its parent, then on the grandparent's second
     * child. The casts assume the parent is a LinearLayout with margin layout params and the
     * grandparent is a ViewGroup with at least two children; any other layout throws a
     * ClassCastException or IndexOutOfBounds error.
     */
    private void adjustListLayout() {
        View padToFix1 = getListView();
        View padToFix1Parent = (View) getListView().getParent();
        View padToFix2 = (View) padToFix1Parent.getParent();
        padToFix1.setPadding(0, 0, 0, 0);
        ((LinearLayout) padToFix1Parent).setPadding(0, 0, 0, 0);
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) padToFix1Parent.getLayoutParams();
        params.leftMargin = 0;
        params.rightMargin = 0;
        padToFix1Parent.setLayoutParams(params);

        // The grandparent's child at index 1 gets its margins cleared and also receives the border
        // background.
        padToFix2 = ((ViewGroup)padToFix2).getChildAt(1);

        params = (ViewGroup.MarginLayoutParams) padToFix2.getLayoutParams();
        params.leftMargin = 0;
        params.rightMargin = 0;
        padToFix2.setLayoutParams(params);
        padToFix2.setBackgroundResource(R.drawable.preference_border);
    }

    /**
     * Registers the tasks run for preference clicks, dialog results
     * and menu items.
     */
    @TargetApi(11)
	private void registerActions() {
        // String keys serve onPreferenceAction, ScreenId plus FragmentAction.OK pairs serve
        // onFragmentResult, and the boxed Integer key serves onOptionsItemSelected.
        actionRegistry.putTask(getString(R.string.prefkey_account_server_settings),
            new ActivityRefreshTask(this));
        actionRegistry.putTask(ScreenId.SEND_DIAGNOSTICS, FragmentAction.OK,
                new ReloadAccountTask(this));
        actionRegistry.putTask(ScreenId.ALERT_DELETE, FragmentAction.OK,
                new AccountIdTask(this));
        actionRegistry.putTask(ScreenId.ALERT_DELETE_CONTENT, FragmentAction.OK,
                new FinishTask(this));
        actionRegistry.putTask(getString(R.string.prefkey_send_diagnostic_message),
                new SendDiagnosticMessageTask(this));
        actionRegistry.putTask(getString(R.string.prefkey_report_problem),
                new ReportProblemTask(this));
        actionRegistry.putTask(getString(R.string.prefkey_clear_password_cache),
                new ClearPasswordCacheTask(this));
        actionRegistry.putTask(getString(R.string.prefkey_reset_uuid),
                new ResetUuidTask(this));
        // Removing an account only shows the ALERT_DELETE warning here; the AccountIdTask
        // registered for ALERT_DELETE with OK runs once the user confirms.
        actionRegistry.putTask(getString(R.string.prefkey_remove_account),
            new ShowWarningDialogTask(
                this,
                ScreenId.ALERT_DELETE,
                R.string.title_remove_account,
                R.string.prompt_remove_account,
                R.string.reply_ok,
                R.string.reply_cancel,
                0));
        // Boxed so it equals the Integer.valueOf key that onOptionsItemSelected looks up.
        actionRegistry.putTask(Integer.valueOf(android.R.id.home),
                new BackPressTask(this));
        actionRegistry.putTask(ScreenId.ALERT_DELETE_CACHE_SIZE,
                FragmentAction.OK,
                new ClearExpirationTask(this));
        actionRegistry.putTask(ScreenId.ALERT_DELETE_CACHE_DURATION,
                FragmentAction.OK,
                new ClearReadByTask(this));
    }

    /** Starts the activity for the account of the current header. */
    final void openAccountSettings() {
        // Precondition: currentHeader must be an account header, since only those carry fragment
        // arguments holding an Account.
        startActivity(MailAccountUtils
                .createAccountSettingsIntent(this, (Account) currentHeader.fragmentArguments
                        .getParcelable(Account.class.getName())));
    }

    /** Sets the currently-visible fragment. */
    public void setCurrentFragment(Fragment currentFragment) {
        this.currentFragment = currentFragment;
    }

    @Override
    public void onFragmentResult(Fragment fragment, String tag, Bundle args) {
        // The tag is the ScreenId name set in addFragmentOfType; a tag that is not a ScreenId
        // constant name makes valueOf throw. Only OK actions are registered, so other actions find
        // no task and are ignored.
        BaseTask task =
                actionRegistry.getTask(ScreenId.valueOf(tag), FragmentAction.fromBundle(args));
        if (task != null) {
            task.setArguments(args).run();
        }
    }

    @Override
    public void onPreferenceAction(Preference p, Bundle args) {
        // The task receives the bundle the preference built, with its SettingsAction and the
        // "name" of its preferences file.
        BaseTask task = actionRegistry.getTask(p.getKey());
        if (task != null) {
            task.setArguments(args).run();
        }
    }
    
    /** Adds an alert dialog fragment tagged with the screen id. */
    @Override
    public void addFragmentOfType(
            ScreenId tag, int iconId, int titleId, String body,
            int posBtn, int altBtn, Bundle args) {
        AlertDialogFragment f = AlertDialogFragment.newInstanceWithIcon(titleId, iconId, body, posBtn, altBtn, args);
        // Container id 0 adds the dialog fragment without placing it in a view. The tag, the
        // ScreenId name, is how onFragmentResult finds the task again.
        getFragmentManager().beginTransaction().add(0, f, tag.name()).commit();
    }

    /** Sets the currently-visible header on the ListActivity. */
    public void showCurrentHeader() {
        switchToHeader(currentHeader);
    }

    /**
     * Clears and refills the same list object so the adapter wrapping it sees the new headers,
     * then re-selects currentHeader.
     */
    public void rebuildHeaders() {
        List oldHeaders = getHeaders();
        oldHeaders.clear();
        onBuildHeaders(oldHeaders);
        ((BaseAdapter) getListAdapter()).notifyDataSetChanged();
        switchToHeader(currentHeader);
    }

    public List getHeaders() {
        return headers;
    }

	@Override
	public SharedPreferences getSharedPreferences(String name, int mode) {
        // Android rejects SharedPreferences names that contain a path separator, so names are
        // escaped first.
        return super.getSharedPreferences(SlashEscaper.escapeSlash(name), mode);
	}

    @Override
    protected boolean isValidFragment(String fragmentName) {
        // Only these two fragments may be opened from a header; every other fragment name is
        // refused.
        return GeneralSettingsFragment.class.getName().equals(fragmentName)
                || AccountPreferenceFragment.class.getName().equals(fragmentName);
    }
    
    @Override
    public void onBackPressed() {
        // Inside an account's settings, back goes through the framework; anywhere else the
        // activity closes with its transition.
        if ( currentHeader != null && currentHeader.fragment.equals(AccountPreferenceFragment.class.getName()) ) {
            super.onBackPressed();
        } else {
            closeWithTransition();       
        }
    }
    
	/** An account header's title: the username, or the account name when there is no username. */
	private static String headerTitle(Account account) {
		String username = account.getUserName();
		// Example: a username of "" or null gives the account label as the title.
		return (username == null || username.isEmpty()) ? account.getLabel() : username;
	}

	@Override
	public void onBuildHeaders(List target) {
        // Sets the private text color field of the title view through reflection. A missing view
        // or field is caught below.
        View v = this.findViewById(android.R.id.title);
        try {
            Field f = v.getClass().getDeclaredField("mTextColor");
            f.setAccessible(true);
            f.setInt(v, this.getResources().getColor(R.color.bright_foreground_disabled_holo_light));
        } catch (Exception e) {
            // the title keeps its default color
        }
        
        // The general header goes first, at position 0, which onGetNewHeader and onHeaderClick
        // depend on.
        Header generalHeader = new Header();
        generalHeader.fragment = GeneralSettingsFragment.class.getName();
        generalHeader.title = getString(R.string.pref_general);

        target.add(generalHeader);
        
        // Read fresh on each build, so the header order follows the order the DAO returns.
        List accounts = DatabaseManager.getDatabase().getAccountDao().getAll();
        accountCount = accounts.size();
        
        
        for (int i=0; i < accountCount; i++) {
            Header accountHeader = new Header();
            accountHeader.fragment = AccountPreferenceFragment.class.getName();
            
            Bundle args = new Bundle();
            // openAccountSettings reads the Account parcelable; onGetInitialHeader and
            // onHeaderClick read the "accountId" long.
            args.putParcelable(Account.class.getName(), (Parcelable) accounts.get(i));
            args.putLong("accountId", ((Account) accounts.get(i)).getId());
             accountHeader.fragmentArguments = args;
            
            accountHeader.title = headerTitle((Account) accounts.get(i));
            
            target.add(accountHeader);
        }
        
        // This header has no fragment; onHeaderClick recognises it by its position.
        Header addAccountHeader = new Header();
        addAccountHeader.title = getString(R.string.pref_add_account);
        
        target.add(addAccountHeader);
        headers = target;
	}

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // super.onCreate runs first so the list view exists for adjustListLayout, and a header
        // restored from saved state replaces any chosen during it.
        super.onCreate(savedInstanceState);
        storageListener = new AlarmScheduler(this);
        navigator = new AccountPreferenceHandler(this, storageListener);
        // Registered before any click or result can be dispatched.
        registerActions();
        restoreHeader(savedInstanceState);
        getActionBar().setHomeButtonEnabled(true);
        getActionBar().setDisplayHomeAsUpEnabled(true);
        adjustListLayout();
    }

    @Override
    public Header onGetInitialHeader() {
        Header header = null;
        Bundle extras = getIntent().getExtras();
        if (extras != null){
            ExtrasBundle bundle = new ExtrasBundle(extras);
            // "settingsGetFromItem" picks the account header whose id matches the extras' account
            // id. "settingsGetFromMenu" picks the first non-account header, the general one at
            // index 0.
            String selectedTab = extras.getString("settingsGetFrom");
            for(Object item : getHeaders()){
                Header h = (Header) item;
                if(selectedTab.equals("settingsGetFromItem") && AccountPreferenceFragment.class.getName().equals(h.fragment)){
                    long accountid = h.fragmentArguments.getLong("accountId");
                    if(accountid == bundle.getAccountId()){
                        header = h;
                        break;
                    }
                }else if(selectedTab.equals("settingsGetFromMenu") && !h.fragment.equals(AccountPreferenceFragment.class.getName())){
                    header = h;
                    break;
                }
            }
            // No header matched, for example an account id with no header, so the framework
            // default is used.
            if (header == null) {
                header = super.onGetInitialHeader();
            }
        } else {
            header = super.onGetInitialHeader();
        }
        currentHeader = header;
        return currentHeader;
    }

    @Override
    public Header onGetNewHeader(){
        // finds the position of the current header among the general entry and the stored accounts
        List targetAccountList = new ArrayList();
        // A placeholder account with id -1 stands at index 0 for the general header, so index i in
        // this list lines up with header position i.
        targetAccountList.add(new Account(-1, getString(R.string.pref_general), "", ""));
        targetAccountList.addAll(DatabaseManager.getDatabase().getAccountDao().getAll());
        int position = 0;
        // Example: accounts titled alice and bob give [general, alice, bob]; a current title of
        // bob yields position 2. With duplicate titles, the first match wins.
        for (int i = 0; i < targetAccountList.size(); i++) {
            // Matches the header title built in onBuildHeaders; with no match, position stays 0,
            // the general header.
            if(headerTitle((Account) targetAccountList.get(i)).equals(currentHeader.title)){
                position = i;
                break;
            }
        }
        // Assumes the headers were built from the same account list in the same order.
        currentHeader = (Header)getHeaders().get(position);
        return currentHeader;
    }

    @Override
    public void onHeaderClick(Header header, int position) {
        // Example: with 2 accounts, positions 0 to 2 are general and accounts, and 3 is add
        // account, which opens the service picker and closes settings.
        if(position == accountCount +  1){
            launchIntent(new Intent(this, AddAccountPickServiceScreen.class));
            finish();
        }else{
            // Records the selected account's label as "selectedRecipient" in the global
            // preferences, or null for the general header; commit writes synchronously.
            SharedPreferences globalPrefs =
                    getSharedPreferences(ApplicationContext.class.getName(), MODE_PRIVATE);
            SharedPreferences.Editor editor = globalPrefs.edit();
            if(header.fragment.equals(AccountPreferenceFragment.class.getName())){
                long accountid = header.fragmentArguments.getLong("accountId");
                Account selectedAccount = DatabaseManager.getDatabase().getAccountDao().findById(accountid);
                String selectedAccountName = selectedAccount.getLabel();
                editor.putString("selectedRecipient",selectedAccountName).commit();
            }else{
                editor.putString("selectedRecipient",null).commit();
            }
            // Updated before the framework switches, so later reads of currentHeader see the
            // clicked header.
            currentHeader = header;
            super.onHeaderClick(header, position);
        }
    }

    @Override
	public boolean onOptionsItemSelected(MenuItem item) {
        // android.R.id.home is the one menu id registered; its task's call result is cast to
        // Boolean as the handled flag.
        BaseTask task = actionRegistry.getTask(Integer.valueOf(item.getItemId()));
        return task != null
        		? (Boolean) task.call() : super.onOptionsItemSelected(item);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState( outState );
		// Stored under the same key that restoreHeader reads.
		outState.putParcelable( Header.class.getName(), currentHeader );
	}

	@Override
	public void setListAdapter(ListAdapter adapter) {
        // Copies the adapter's headers only when no list exists; the adapter passed in is then
        // replaced by a HeaderListAdapter over headers.
        if (headers == null) {
            headers = new ArrayList();
            int headerCount = adapter.getCount();
            for (int i = 0; i < headerCount; i++) {
                headers.add( (Header) adapter.getItem(i) );
            }
        }
        adapter = new HeaderListAdapter(this, headers, R.layout.preference_header_item, true);
        super.setListAdapter(adapter);
	}
}

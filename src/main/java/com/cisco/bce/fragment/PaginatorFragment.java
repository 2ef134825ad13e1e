/*
 * Shows pages of an account's items in an expandable list. It hands paging, loading and refresh to
 * a ManageMasterState and reports user-driven events to the host activity. onActivityCreated adds
 * the empty-state refresh button, builds the state from the fragment arguments, restores saved
 * values and starts the first load. The loader callbacks then build a ManageLoader from the loader
 * bundle and bind its result through the state. Refresh-button clicks pass through
 * ActionClickListener2 and clickActions to RefreshClickAction, which asks the activity for new
 * data. The host must implement FragmentResultCallback, and ActivityHost for action mode.
 */
package com.cisco.bce.fragment;

import android.app.Activity;
import android.app.LoaderManager;
import android.content.Loader;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cisco.bce.R;
import com.cisco.bce.actionmode.ActionModeCallback;
import com.cisco.bce.applicationController.ApplicationContext;
import com.cisco.bce.applicationController.ActivityHost;
import com.cisco.bce.applicationController.ContentStorage;
import com.cisco.bce.applicationController.ControllerType;
import com.cisco.bce.applicationController.task.TaskRegistry;
import com.cisco.bce.dbObject.Account;
import com.cisco.bce.db.DatabaseManager;
import com.cisco.bce.fragment.states.ManageMasterState;
import com.cisco.bce.fragment.states.SimpleManageMasterFragmentState;
import com.cisco.bce.host.FragmentResultCallback;
import com.cisco.bce.host.PreferencesProvider;
import com.cisco.bce.model.ManageStateContent;
import com.cisco.bce.loader.ManageLoader;
import com.cisco.bce.service.ExtrasBundle;
import com.cisco.bce.session.ClientSession;
import com.cisco.bce.ui.touch.ClickDelayListener;
import com.cisco.bce.utils.FragmentAction;
import com.cisco.bce.widget.ManageView;

public class PaginatorFragment extends ResourceFragment
        implements LoaderManager.LoaderCallbacks, PreferencesProvider {
    private Account account;
    private boolean localFilter;
    private int pageSize;
    private String searchText;
    private ActionMode actionMode;
    /**
     * Created only in initState during onActivityCreated, so methods that use it throw
     * NullPointerException if called earlier. PollRunnable reads it directly.
     */
    ManageMasterState state;
    /**
     * Maps view ids to tasks. Filled by registerActions and read by ActionClickListener2.
     */
    TaskRegistry clickActions = new TaskRegistry();
    /**
     * Shared by the poll runnable, the title update post and the click listener.
     */
    Handler handler = new Handler();
    private ClickDelayListener clickListener = new ActionClickListener2(this, handler);
    private Runnable pollRunnable = new PollRunnable(this);

    public static PaginatorFragment newInstance(Bundle extras) {
        PaginatorFragment tab = new PaginatorFragment();
        tab.setArguments(extras);
        return tab;
    }

    /**
     * Field initializers run before this body, so clickActions already exists when registerActions
     * fills it.
     */
    public PaginatorFragment() {
        registerActions();
    }

    /**
     * Must run after initState: it overwrites the defaults and calls into the state that initState
     * creates. The keys match those written in onSaveInstanceState.
     */
    private void restoreState(Bundle savedInstanceState) {
        this.account = savedInstanceState.getParcelable(Account.class.getName());
        this.localFilter = savedInstanceState.getBoolean("localFilter");
        this.state.restoreState(savedInstanceState);
    }

    private void registerActions() {
        clickActions.putTask(Integer.valueOf(R.id.emptyRefreshButton), new RefreshClickAction(this));
    }

    /**
     * Defaults are page 1, 100 results per page and no local filter. searchText keeps whatever
     * setSearchText stored and is null on a fresh instance. Arguments must be set, as newInstance
     * does.
     */
    private void initState() {
        this.account = ((Account)getArguments().getParcelable(Account.class.getName()));
        this.localFilter = false;
        this.pageSize = 100;
        this.state = new SimpleManageMasterFragmentState(this);
        this.state.setAccount(this.account);
        this.state.setPageNumber(1);
        this.state.setPageSize(this.pageSize);
        this.state.setLocalFilter(this.localFilter);
        this.state.setSelectionFilter(this.searchText);
    }

    /**
     * Inflates without attaching and then adds the view itself. This requires onCreateView to have
     * run and its root to be a ViewGroup. The button's clicks go through clickListener to
     * RefreshClickAction.
     */
    private void addEmptyRefreshView() {
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View refreshView = inflater.inflate(R.layout.widget_empty_refresh, (ViewGroup)getView(), false);
        ((ViewGroup)getView()).addView(refreshView);
        refreshView.findViewById(R.id.emptyRefreshButton).setOnClickListener(this.clickListener);
    }

    /**
     * Returns null when the view isn't created yet or holds no list with that id.
     */
    private ManageView getManageView() {
        View view = getView();
        if (view == null) {
            return null;
        }
        return (ManageView) view.findViewById(android.R.id.list);
    }

    /**
     * Does nothing while detached. It sends the current page number so the host can fetch data for
     * the page being shown.
     */
    public void requestRefresh() {
        if (getActivity() != null) {
            Bundle outBundle = new Bundle();
            outBundle.putInt("currentPageNumber", this.state.getPageNumber());
            ExtrasBundle outExtras = new ExtrasBundle(outBundle);
            outExtras.putString("FragmentAction", FragmentAction.RETRIEVE_NEW_DATA.name());
            ((FragmentResultCallback)getActivity()).onFragmentResult(
                this, getTag(), outExtras.getBundle());
        }
    }

    /**
     * Unlike requestRefresh there is no activity check, so calling this while detached throws.
     */
    public void promptPage(int pageNumber, int minPageNumber, int maxPageNumber) {
        Bundle bundle = new Bundle();
        bundle.putString("FragmentAction", FragmentAction.PROMPT_PAGE.name());
        bundle.putInt("currentPageNumber", pageNumber);
        bundle.putInt("minPageNumber", minPageNumber);
        bundle.putInt("maxPageNumber", maxPageNumber);
        ((FragmentResultCallback)getActivity()).onFragmentResult(this, getTag(), bundle);
    }

    /**
     * The view is bound before the activity is told, so the host sees items already on screen.
     */
    public void onContentLoaded(Loader loader, ManageStateContent result) {
        this.state.bindView(getView(), result);
        Bundle outBundle = new Bundle();
        ExtrasBundle outIntent = new ExtrasBundle(outBundle);
        outIntent.putString("FragmentAction", FragmentAction.ITEMS_LOADED.name());
        ((FragmentResultCallback)getActivity()).onFragmentResult(this, getTag(), outBundle);
    }

    /**
     * Returns early when the text is unchanged: both null, or equal strings. For example, going
     * from "ab" to "ab" returns, but "ab" to null or null to "ab" applies the new filter and goes
     * back to page 1.
     */
    public void setSearchText(String searchText) {
        if (((this.searchText != null) || (searchText == null)) &&
            ((this.searchText == null) || (this.searchText.equals(searchText)))) {
            return;
        }
        this.searchText = searchText;
        this.state.setSelectionFilter(this.searchText);
        this.state.setPageNumber(1);

        this.state.reloadWithCache();
    }

    public void setAllExpanded(boolean expanded) {
        ManageView list = getManageView();
        if (list == null) {
            return;
        }
        list.setAllExpanded(expanded);
    }

    public void clearSelection() {
        finishActionMode();
        clearCheckedItems();
    }

    /**
     * Returns 0 both when no sync time is stored and when the account is missing. In the latter
     * case it also asks an ActivityHost to recreate its view, or finishes any other activity.
     */
    public long getLastSyncDate() {
        if (this.account == null) {
            Activity activity = getActivity();
            if (activity == null) {
                return 0L;
            }
            if ((activity instanceof ActivityHost)) {
                ((ActivityHost)activity).recreateView();
            } else {
                activity.finish();
            }
        } else {
            // Preferences are stored per account in a file named by account.getConfigPath().
            SharedPreferences preferences = getSharedPreferences(this.account.getConfigPath(), 0);
            String key = getString(R.string.prefkey_last_sync_date);
            return preferences.getLong(key, 0L);
        }
        return 0L;
    }

    public void setPage(int pageNumber) {
        this.state.goToPage(pageNumber);
    }

    public boolean isSelectable() {
        return false;
    }

    /**
     * Returns an empty array instead of null when there is no view or list.
     */
    public long[] getCheckedChildIds() {
        View v = getView();
        if (v == null) {
            return new long[0];
        }
        ManageView view = (ManageView) v.findViewById(android.R.id.list);
        if (view == null) {
            return new long[0];
        }
        return view.getCheckedChildIds();
    }

    /**
     * Removing pending posts of pollRunnable stops it from rescheduling itself.
     */
    public void pausePolling() {
        this.state.stopRefreshing();
        this.handler.removeCallbacks(this.pollRunnable);
    }

    /**
     * This and the methods below only forward to one state call each; go by the state method
     * called, not the fragment method's name.
     */
    public void stopState() {
        this.state.resumeRefresh();
    }

    public void startState() {
        this.state.clearPageRefreshing();
    }

    public void showLoading() {
        this.state.startUpdating();
    }

    public void showEmpty() {
        this.state.stopUpdating();
    }

    public void showError() {
        this.state.refreshFromFirstPage();
    }

    public void showContent() {
        this.state.reloadPageRefresh();
    }

    public void hideContent() {
        this.state.retryLoad();
    }

    public void reloadPage() {
        this.state.reloadWithCache();
    }

    /**
     * The action mode is created lazily and cached. Returns null when the activity is null or not
     * an ActivityHost, since instanceof is false for null.
     */
    public ActionMode getActionMode() {
        if (this.actionMode != null) {
            return this.actionMode;
        }
        Activity activity = getActivity();
        if (!(activity instanceof ActivityHost)) {
            return null;
        }

        ActionMode.Callback callback = new ActionModeCallback(activity);
        this.actionMode = ((ActivityHost)activity).startActionMode(callback);
        return this.actionMode;
    }

    /**
     * Order matters: the refresh view needs the created view, restoreState needs the state from
     * initState, and the reload must see restored values.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        addEmptyRefreshView();
        initState();
        if (savedInstanceState != null) {
            restoreState(savedInstanceState);
            // Posted, so the title update runs on the handler after onActivityCreated returns.
            this.handler.post(new UpdateTitleRunnable(this));
        }
        this.state.reloadPage(true, true);
    }

    @Override
    public Loader onCreateLoader(int id, Bundle bundle) {
        Account account = (Account)bundle.getParcelable(Account.class.getName());
        int pageNumber = bundle.getInt("pageNumber");
        int pageSize = bundle.getInt("pageResults");
        boolean local = bundle.getBoolean("localFilter");
        String term = bundle.getString("selection");
        ContentStorage storage = (ContentStorage)ApplicationContext.getStorage(ControllerType.STORAGE);
        ClientSession session = new ClientSession(DatabaseManager.getDatabase(), this, this, storage);
        return new ManageLoader(getActivity(), session, account, pageNumber, pageSize, local, term);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.paginator_expandable_list_content, container, false);
        return rootView;
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        onContentLoaded(loader, (ManageStateContent) data);
    }

    @Override
    public void onLoaderReset(Loader loader) {
    }

    @Override
    public void onResume() {
        this.state.reloadCurrentPage(false);
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        this.state.saveState(outState);
        outState.putParcelable(Account.class.getName(), this.account);
        outState.putBoolean("localFilter", this.localFilter);
    }

    /**
     * Clearing the field makes the next getActionMode start a new mode.
     */
    public void finishActionMode() {
        if (this.actionMode != null) {
            this.actionMode.finish();
            this.actionMode = null;
        }
    }

    /**
     * Drops the action mode reference without finishing it; clearSelection calls finishActionMode
     * first.
     */
    public void clearCheckedItems() {
        ManageView view = getManageView();
        if (view == null) {
            return;
        }
        view.update();
        this.actionMode = null;
    }

    /**
     * With 3 checked items, the mode is started if needed and given the plural "recipient" string
     * for 3. With 0 checked items, the mode is finished.
     */
    public void updateActionModeTitle() {
        ManageView view = getManageView();
        if (view == null) {
            return;
        }
        int checkedCount = view.getCheckedCount();
        if (checkedCount > 0) {
            ActionMode mode = getActionMode();
            if (mode != null) {
                Resources res = getResources();
                String title = res.getQuantityString(R.plurals.recipient, checkedCount, new Object[]{
                    Integer.valueOf(checkedCount)});

                mode.setTitle(title);
            }
        } else {
            finishActionMode();
        }
    }
}

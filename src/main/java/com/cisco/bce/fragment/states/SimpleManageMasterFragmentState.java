/*
 * Drives a paged, filterable message list inside a PaginatorFragment. The paging settings live in
 * a memento, and loadPageData packs them into a Bundle and starts or restarts loader 0 on the
 * fragment. When content arrives, bindView wires the views, computes the page count and picks the
 * empty view and pull-to-refresh state. Paginator clicks go through goToPage, which checks bounds
 * before loading. The refreshing, pageRefreshing and updateRefreshing flags are saved and restored
 * with the page number and local filter, and the stop and start methods toggle them with the
 * progress bar and loading label.
 */
package com.cisco.bce.fragment.states;

import android.os.Bundle;
import android.view.ActionMode;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.cisco.bce.R;
import com.cisco.bce.dbObject.Account;
import com.cisco.bce.dbObject.IdData;
import com.cisco.bce.fragment.PaginatorFragment;
import com.cisco.bce.host.FragmentResultCallback;
import com.cisco.bce.model.ManageStateContent;
import com.cisco.bce.service.ExtrasBundle;
import com.cisco.bce.service.SimpleLoadManageService;
import com.cisco.bce.ui.touch.TouchListenerChain;
import com.cisco.bce.utils.FragmentAction;
import com.cisco.bce.widget.ManageView;
import com.cisco.bce.widget.OnItemCheckedListener;
import com.cisco.bce.widget.OnItemRangeCheckedListener;
import com.cisco.bce.widget.OnItemSwapListener;
import com.cisco.bce.widget.OnPullToRefreshView;
import com.cisco.bce.widget.SwipeCallback;

public class SimpleManageMasterFragmentState implements View.OnClickListener, ManageMasterState, OnItemCheckedListener, OnItemSwapListener, OnItemRangeCheckedListener {
    /**
     * PullToRefreshHandler reads this to ignore swipes. In this class only stopRefreshing and
     * restoreState change it.
     */
    boolean refreshing = false;
    PaginatorFragment fragment;
    ManageMasterViews views;
    /**
     * Only pageNumber and localFilter survive saveState; the other settings must be set again
     * after a restore.
     */
    private SimpleManageMasterFragmentState$Memento memento = new SimpleManageMasterFragmentState$Memento();
    /**
     * Set by resumeRefresh and cleared by clearPageRefreshing or startUpdating; it is saved with
     * the state.
     */
    private boolean pageRefreshing = false;
    private boolean updateRefreshing = false;
    private TouchListenerChain selectionState = new TouchListenerChain();
    /**
     * A single handler is reused, and bindView attaches it only for an unfiltered first page.
     */
    private SwipeCallback pullToRefreshListener = new PullToRefreshHandler(this);

    public SimpleManageMasterFragmentState(PaginatorFragment paginatorFragment) {
        fragment = paginatorFragment;
        views = new ManageMasterViews();
    }

    /**
     * Shows the loading-account label, if the layout has one, and hides the refresh button;
     * stopRefreshing reverses both. The button is looked up without a null check, so the layout
     * must contain it.
     */
    private void showLoadingState() {
        View v = views.emptyRefreshWrapper.findViewById(R.id.downloadedMessagesLabel);
        if (v != null) {
            ((TextView) v).setText(R.string.msg_loading_account_data);
        }
        v = views.emptyRefreshWrapper.findViewById(R.id.emptyRefreshButton);
        v.setVisibility(View.GONE);
    }

    @Override
    public void stopRefreshing() {
        // Clearing the flag lets the swipe handler act again.
        refreshing = false;
        views.progressThin.setVisibility(View.INVISIBLE);
        views.emptyRefreshWrapper.setVisibility(View.VISIBLE);
        // What showLoadingState set is undone: no loading label, and the refresh button again.
        View label = views.emptyRefreshWrapper.findViewById(R.id.downloadedMessagesLabel);
        if (label != null) {
            ((TextView) label).setText(null);
        }
        views.emptyRefreshWrapper.findViewById(R.id.emptyRefreshButton).setVisibility(View.VISIBLE);
        OnPullToRefreshView pullToRefresh = views.pullToRefreshHeader;
        if (pullToRefresh != null) {
            pullToRefresh.reset();
        }
    }

    @Override
    public void setPageSize(int pageSize) {
        memento.pageSize = pageSize;
    }

    /**
     * Always clears the selection and restarts the loader, so the new page and size are used.
     */
    public void startLoad(int page, int pageSize) {
        loadPageData(page, pageSize, true, false);
    }

    public void loadPageData(int page, int pageSize, boolean clearSelection, boolean reset) {
        Bundle b = new Bundle();
        // The bundle carries the account, page, page size, local filter and a newest-first sort on
        // the sent time stamp. The selection is added only when non-empty, so null and "" both
        // mean no filter.
        b.putParcelable(Account.class.getName(), memento.account);
        b.putInt("pageNumber", page);
        b.putInt("pageResults", pageSize);
        b.putBoolean("localFilter", memento.localFilter);
        b.putString("sortOrder", "sent_time_stamp" + " DESC");
        String selection = memento.selection;
        if (selection != null && selection.length() > 0) {
            b.putString("selection", selection);
        }

        if (clearSelection) {
            fragment.clearSelection();
        }
        // initLoader reuses loader 0 if it already exists, keeping its earlier arguments.
        // restartLoader discards that loader and loads with this bundle.
        if (reset) {
            fragment.getLoaderManager().initLoader(0, b, fragment);
        } else {
            fragment.getLoaderManager().restartLoader(0, b, fragment);
        }
    }

    @Override
    public void saveState(Bundle outState) {
        // These keys must match the ones read in restoreState.
        outState.putBoolean("refreshing", refreshing);
        outState.putBoolean("pageRefreshing", pageRefreshing);
        outState.putBoolean("updateRefreshing", updateRefreshing);
        outState.putInt("pageNumber", memento.pageNumber);
        outState.putBoolean("localFilter", memento.localFilter);
    }

    @Override
    public void bindView(View rootView, ManageStateContent content) {
        // The views are looked up again on each bind, so they always follow the current root view.
        views.bindViews(rootView, fragment);

        views.list.setData(content.getMessages(), content.getRecipientGroups());
        views.prevPageButton.setOnClickListener(this);
        views.nextPageButton.setOnClickListener(this);
        views.firstPageButton.setOnClickListener(this);
        views.lastPageButton.setOnClickListener(this);
        views.paginatorButton.setOnClickListener(this);
        views.paginatorLabel.setOnClickListener(this);
        views.list.setOnExpandItemListener(this);
        views.list.setOnSelectItemListener(this);
        views.list.setOnItemClickListener(this);
        views.progressThin.setVisibility(refreshing ? View.VISIBLE : View.INVISIBLE);

        selectionState.clearListeners();

        // Pull-to-refresh is attached only on page 1 with no local filter and a null selection;
        // any other case detaches it.
        if (memento.pageNumber == 1 && !memento.localFilter && memento.selection == null) {
            views.listWrapper.setOnPullToRefreshListener(pullToRefreshListener);
        } else {
            views.listWrapper.setOnPullToRefreshListener(null);
        }

		/* Handle the paginator */
        if (content.getPosition() > 0) {
            memento.hasResults = true;
            memento.pageCount = (int) Math.ceil((double) content.getPosition() / (double) memento.pageSize);
            if (memento.pageCount == 0) {
                memento.pageCount = 1;
            }
        } else {
            memento.hasResults = false;
            memento.pageCount = 1;
        }
        // The label reads current page over total, for example "2 / 3".
        views.paginatorLabel.setText(String.valueOf(memento.pageNumber) + " / " + String.valueOf(memento.pageCount));

        OnPullToRefreshView pullToRefresh = views.pullToRefreshHeader;


        // With a filter set, an empty list shows a plain no-records text and pulling is turned
        // off. Without one, the empty container becomes the empty view and its refresh view starts
        // hidden.
        if (memento.selection != null) {
            views.emptyContainer.setVisibility(View.GONE);
            views.internalEmptyText.setVisibility(View.VISIBLE);
            views.list.setEmptyView(views.internalEmptyText);
            views.internalEmptyText.setText(R.string.msg_no_records_found);

            if (pullToRefresh != null) {
                pullToRefresh.setPullEnabled(false);
            }
        } else {
            views.emptyContainer.setVisibility(View.VISIBLE);
            views.internalEmptyText.setVisibility(View.GONE);
            views.list.setEmptyView(views.emptyContainer);
            views.emptyRefresh.setVisibility(View.GONE);

            // While the service is still loading this account, the progress bar and the loading
            // label are shown.
            if (SimpleLoadManageService.isLoading(getAccount())) {
                views.progressThin.setVisibility(View.VISIBLE);
                showLoadingState();
            }

            if (pullToRefresh != null) {
                // Uses the same condition under which bindView attaches the pull-to-refresh
                // listener.
                pullToRefresh.setPullEnabled(memento.pageNumber == 1 && !memento.localFilter && memento.selection == null);
            }
        }

        if (pullToRefresh != null) {
            // On every bind, the header's last-update time comes from the fragment's last sync
            // date and its pull state is reset.
            pullToRefresh.setLastUpdateMillis(fragment.getLastSyncDate());
            pullToRefresh.reset();
        }

        // The paginator, the header and the column titles appear only when this page has messages.
        if (content.getMessages().size() > 0) {
            views.paginator.setVisibility(View.VISIBLE);
            views.pullToRefreshHeader.setVisibility(View.VISIBLE);
            views.columnsHeader.setVisibility(View.VISIBLE);
        } else {
            views.paginator.setVisibility(View.GONE);
            views.pullToRefreshHeader.setVisibility(View.GONE);
            views.columnsHeader.setVisibility(View.GONE);
        }
    }

    @Override
    public void setAccount(Account account) {
        memento.account = account;
    }

    @Override
    public void onItemRangeChecked(ManageView view, long groupId, long childId, boolean selected) {
        // While any items are checked, the action mode title shows the plural string for that
        // count; at zero, the action mode is ended.
        int selectionCount = view.getCheckedCount();
        if (selectionCount > 0) {
            ActionMode actionMode = fragment.getActionMode();
            if (actionMode != null) {
                actionMode.setTitle(fragment.getResources().getQuantityString(R.plurals.recipient, selectionCount, selectionCount));
            }
        } else {
            fragment.finishActionMode();
        }
    }

    /** A sent message opened: the screen is asked for its recipients' details. */
    @Override
    public void onItemChecked(ManageView view, long groupId, boolean expanded) {
        // Only expanding sends a result; collapsing does nothing. The activity must implement
        // FragmentResultCallback, or the cast throws.
        if (expanded) {
            ExtrasBundle extras = new ExtrasBundle(new Bundle());
            extras.setMessageDbId(groupId);
            // The action name tells the receiver which kind of result this is.
            extras.putString("FragmentAction", FragmentAction.ACTIVATE_MESSAGE.name());
            ((FragmentResultCallback) fragment.getActivity()).onFragmentResult(fragment, fragment.getTag(), extras.getBundle());
        }
    }

    @Override
    public void onItemSwap(ManageView view, IdData group, IdData child) {
    }

    @Override
    public void setSelectionFilter(String selection) {
        memento.selection = selection;
    }

    @Override
    public void setLocalFilter(boolean value) {
        memento.localFilter = value;
    }

    @Override
    public void reloadPage(boolean clearSelection, boolean reset) {
        // Uses the stored page and size; loadPageData explains clearSelection and reset.
        loadPageData(memento.pageNumber, memento.pageSize, clearSelection, reset);
    }

    @Override
    public void resumeRefresh() {
        // Resets both indicators, then marks a page refresh as pending.
        stopRefreshing();
        stopUpdating();
        pageRefreshing = true;
    }

    @Override
    public void setPageNumber(int pageNumber) {
        memento.pageNumber = pageNumber;
    }

    @Override
    public void restoreState(Bundle savedInstanceState) {
        // Reads the keys written by saveState. A missing key gives false or 0, so a bundle without
        // them leaves page 0.
        refreshing = savedInstanceState.getBoolean("refreshing");
        pageRefreshing = savedInstanceState.getBoolean("pageRefreshing");
        updateRefreshing = savedInstanceState.getBoolean("updateRefreshing");
        memento.pageNumber = savedInstanceState.getInt("pageNumber");
        memento.localFilter = savedInstanceState.getBoolean("localFilter");
    }

    @Override
    public void reloadCurrentPage(boolean clearSelection) {
        loadPageData(memento.pageNumber, memento.pageSize, clearSelection, false);
    }

    @Override
    public void clearPageRefreshing() {
        pageRefreshing = false;
    }

    @Override
    public void goToPage(int page) {
        // Bounds are checked in order: past the last page, before page 1, then the current page,
        // and each of these only shows a toast. For example, with 3 pages, 4 warns about the last
        // page, 0 about the first, and a new valid page is stored and loaded with the selection
        // cleared.
        if (page > memento.pageCount) {
            Toast.makeText(fragment.getActivity(), R.string.msg_user_on_last_page, Toast.LENGTH_SHORT).show();
        } else if (page < 1) {
            Toast.makeText(fragment.getActivity(), R.string.msg_user_on_first_page, Toast.LENGTH_SHORT).show();
        } else if (page == memento.pageNumber) {
            Toast.makeText(fragment.getActivity(), R.string.msg_user_on_selected_page, Toast.LENGTH_SHORT).show();
        } else {
            // The list is told the page changed before the new page is stored and loaded.
            views.list.setPageIsChanged(true);
            memento.pageNumber = page;
            startLoad(page, memento.pageSize);
        }
    }

    @Override
    public void startUpdating() {
        // Clears the refresh and page-refresh states first, then shows the progress bar and
        // loading label. Pulling stays disabled until a later bindView enables it again.
        stopRefreshing();
        clearPageRefreshing();
        updateRefreshing = true;
        views.progressThin.setVisibility(View.VISIBLE);
        views.emptyRefreshWrapper.setVisibility(View.VISIBLE);
        showLoadingState();
        views.pullToRefreshHeader.setPullEnabled(false);
    }

    @Override
    public void stopUpdating() {
        updateRefreshing = false;
        views.progressThin.setVisibility(View.INVISIBLE);
        // Unlike stopRefreshing, which shows this wrapper, this method hides it.
        views.emptyRefreshWrapper.setVisibility(View.INVISIBLE);
        OnPullToRefreshView pullToRefresh = views.pullToRefreshHeader;
        if (pullToRefresh != null) {
            pullToRefresh.reset();
        }
    }

    @Override
    public void refreshFromFirstPage() {
        // Updates the header time, clears refreshing, then loads page 1 without changing
        // memento.pageNumber.
        OnPullToRefreshView pullToRefresh = views.pullToRefreshHeader;
        if (pullToRefresh != null) {
            pullToRefresh.setLastUpdateMillis(fragment.getLastSyncDate());
        }
        stopRefreshing();
        startLoad(1, memento.pageSize);
    }

    @Override
    public void reloadPageRefresh() {
        clearPageRefreshing();
        // Loads the stored page again with the selection cleared.
        startLoad(memento.pageNumber, memento.pageSize);
    }

    @Override
    public void retryLoad() {
        stopUpdating();
        // Loads the stored page again with the selection cleared, after the update indicator is
        // cleared.
        startLoad(memento.pageNumber, memento.pageSize);
    }

    @Override
    public int getPageNumber() {
        return memento.pageNumber;
    }

    @Override
    public boolean hasResults() {
        return memento.hasResults;
    }

    @Override
    public void reloadWithCache() {
        // Restarts the loader for the stored page with the selection cleared, the same as
        // startLoad on that page.
        loadPageData(memento.pageNumber, memento.pageSize, true, false);
    }

    @Override
    public void onClick(View v) {
        // Each page button maps to a goToPage target, so its bounds checks apply; for example,
        // Next on the last page only shows the last-page toast. The label and its button open the
        // page prompt with the range 1 to pageCount.
        int id = v.getId();
        if (id == R.id.prevPageButtonWrapper) {
            goToPage(memento.pageNumber - 1);
        } else if (id == R.id.paginatorButtonWrapper || id == R.id.paginatorLabel) {
            fragment.promptPage(memento.pageNumber, 1, memento.pageCount);
        } else if (id == R.id.nextPageButtonWrapper) {
            goToPage(memento.pageNumber + 1);
        } else if (id == R.id.firstPageButtonWrapper) {
            goToPage(1);
        } else if (id == R.id.lastPageButtonWrapper) {
            goToPage(memento.pageCount);
        }
    }

    /**
     * The account used for loads and for the service's loading check in bindView.
     */
    public Account getAccount() {
        return memento.account;
    }

}

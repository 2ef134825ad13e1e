/*
 * Holds the views of the paged list screen. bindViews looks them up once from a root view, so the
 * state class can reach them through plain fields. Each field stays null until bindViews runs, and
 * any field whose id is missing from the layout stays null afterwards.
 */
package com.cisco.bce.fragment.states;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cisco.bce.R;
import com.cisco.bce.fragment.PaginatorFragment;
import com.cisco.bce.widget.ManageContainer;
import com.cisco.bce.widget.ManageView;
import com.cisco.bce.widget.OnPullToRefreshView;

class ManageMasterViews {
	View paginator;
	View prevPageButton;
	View nextPageButton;
	View firstPageButton;
	View lastPageButton;
	View paginatorButton;
	TextView paginatorLabel;
	/**
	 * Holds the loading label and the refresh button that the state class shows and hides.
	 */
	View emptyRefreshWrapper;
	OnPullToRefreshView emptyRefresh;
	/**
	 * The container used as the empty-list view; its first child is taken as the refresh view.
	 */
	ViewGroup emptyContainer;
	TextView internalEmptyText;
	ManageContainer listWrapper;
	ManageView list;
	OnPullToRefreshView pullToRefreshHeader;
	View columnsHeader;
	ProgressBar progressThin;

	void bindViews(View rootView, PaginatorFragment fragment) {
		paginator = rootView.findViewById(R.id.paginator);
		prevPageButton = rootView.findViewById(R.id.prevPageButtonWrapper);
		nextPageButton = rootView.findViewById(R.id.nextPageButtonWrapper);
		firstPageButton = rootView.findViewById(R.id.firstPageButtonWrapper);
		lastPageButton = rootView.findViewById(R.id.lastPageButtonWrapper);
		paginatorButton = rootView.findViewById(R.id.paginatorButtonWrapper);
		paginatorLabel = (TextView)rootView.findViewById(R.id.paginatorLabel);
		// emptyContainer must be bound before emptyRefresh, which is read as its first child; if
		// the container is missing from the layout, the next call throws.
		emptyContainer = (ViewGroup) rootView.findViewById(R.id.widgetEmptyRefresh);
		emptyRefreshWrapper = rootView.findViewById(R.id.emptyRefreshWrapper);
		emptyRefresh = (OnPullToRefreshView) emptyContainer.getChildAt(0);
		internalEmptyText = (TextView) rootView.findViewById(R.id.internalEmpty);
		listWrapper = (ManageContainer) rootView.findViewById(R.id.listWrapper);
		// The list is found by the platform list id, not an app id.
		list = (ManageView) rootView.findViewById(android.R.id.list);
		progressThin = ((ProgressBar) rootView.findViewById(R.id.progressThin));
		pullToRefreshHeader = (OnPullToRefreshView) rootView.findViewById(R.id.pullToRefreshHeader);
		columnsHeader = rootView.findViewById(R.id.columnsHeader);
	}
}

/*
 * ListView with a pull-down header and a load-more footer. While the list is at the top, touch
 * moves resize the header through updateHeaderHeight. On release, a header taller than
 * refreshThreshold starts a refresh, and resetHeaderHeight starts a Scroller animation that
 * computeScroll applies frame by frame. The view registers itself with super as scroll listener
 * and forwards events to the caller's listener. Clients end each phase with stopRefresh or
 * stopLoadMore.
 */
package com.cisco.bce.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Scroller;

import com.cisco.bce.R;

/**
 * A subclass of ListView that adds support for pull-to-refresh behaviour.
 * 
 * 
 */
public class PullToRefreshListView extends ListView implements AbsListView.OnScrollListener {

	/**
	 * setOnScrollListener stores the caller's listener here, so this view's own registration with
	 * super is never replaced.
	 */
	private OnScrollListener scrollListener;
	int refreshThreshold;
	RelativeLayout headerContent;
	private Scroller scroller;
	/**
	 * -1 means no previous touch position. It is reset on release or cancel, so the next event
	 * seeds a fresh position.
	 */
	private float lastTouchY = -1;
	private boolean refreshing = false;
	/**
	 * Updated in onScroll and used by onTouchEvent to tell when the last item is visible.
	 */
	private int totalItemCount;
	private boolean footerAdded = false;
	private boolean pullLoadEnabled;
	/**
	 * Zero makes computeScroll animate the header height; any other value animates the footer's
	 * bottom margin.
	 */
	private int scrollTarget;
	private boolean loading;
	private PullToRefreshHeader headerView;
	private RefreshListener refreshListener;
	private PullToRefreshFooter footerView;

	/**
	 * Constructs a pull-to-refresh list view
	 */
	public PullToRefreshListView(Context context) {
		super(context);
		initView(context);
	}

	/**
	 * Constructs a pull-to-refresh list view
	 */
	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	/**
	 * Constructs a pull-to-refresh list view
	 */
	public PullToRefreshListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}

	private void updateHeaderHeight(float delta) {
		// The delta is added to the current visible height. The header shows state 1 above the
		// threshold and state 0 otherwise, but the state is left alone while a refresh runs.
		headerView.setVisiableHeight((int) delta + headerView.getVisibleHeight());

		if (!refreshing) {
			if (headerView.getVisibleHeight() > refreshThreshold) {
				headerView.setState(1);
			} else {
				headerView.setState(0);
			}
		}

		// Keeps the list pinned to the first position so the growing header stays in view.
		setSelection(0);
	}

	private void initView(Context context) {
		this.scroller = new Scroller(context, new DecelerateInterpolator());
		// Uses super because this class's own setOnScrollListener only stores the listener.
		super.setOnScrollListener(this);

		headerView = new PullToRefreshHeader(this, context);
		headerContent = (RelativeLayout) headerView.findViewById(R.id.pull_to_refresh_listview_header_content);
		addHeaderView(headerView);

		footerView = new PullToRefreshFooter(this, context);

		headerView.getViewTreeObserver().addOnGlobalLayoutListener(new PullToRefreshLayoutListener(this));

	}

	private void notifyScroll() {
		// Only a listener that also implements ScrollTargetListener hears about header and footer
		// movement.
		if (this.scrollListener instanceof ScrollTargetListener) {
			((ScrollTargetListener) this.scrollListener).onScrollTarget(this);
		}
	}

	private void resetHeaderHeight() {
		int height = headerView.getVisibleHeight();
		if (height == 0) // not visible.
			return;
		// refreshing and header isn't shown fully. do nothing.
		if (refreshing && height <= refreshThreshold) {
			return;
		}

		// Example with threshold 100: refreshing at height 160 scrolls by -60 down to 100 over 400
		// ms. Without a refresh, any visible height scrolls to 0.
		int finalHeight = 0; // default: scroll back to dismiss header.
		if (refreshing && height > refreshThreshold) {
			// temporarily set final height to threshold
			finalHeight = refreshThreshold;
		}

		scrollTarget = 0;
		scroller.startScroll(0, height, 0, finalHeight - height, 400);
		invalidate();
	}

	/**
	 * Marks loading so a second release cannot start another load, puts the footer in state 2, and
	 * notifies the refresh listener's onRefreshComplete.
	 */
	final void startLoading() {
		loading = true;
		footerView.setState(2);
		if (refreshListener != null) {
			refreshListener.onRefreshComplete();
		}
	}

	public void stopRefresh() {
		if (refreshing == true) {
			refreshing = false;
			resetHeaderHeight();
		}
	}

	public void stopLoadMore() {
		if (loading == true) {
			loading = false;
			footerView.setState(0);
		}
	}

	@Override
	public void computeScroll() {
		// computeScrollOffset stays true while the animation runs. postInvalidate schedules
		// another frame, so this repeats until the Scroller finishes.
		if (scroller.computeScrollOffset()) {
			if (scrollTarget == 0) {
				headerView.setVisiableHeight(scroller.getCurrY());
			} else {
				// updating bottom margin
				footerView.setBottomMargin(scroller.getCurrY());
			}

			postInvalidate();
			notifyScroll();
		}
		super.computeScroll();
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		this.totalItemCount = totalItemCount;
		if (this.scrollListener != null) {
			this.scrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (this.scrollListener != null) {
			this.scrollListener.onScrollStateChanged(view, scrollState);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (lastTouchY == -1) {
			lastTouchY = ev.getRawY();
		}

		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastTouchY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			final float deltaY = ev.getRawY() - lastTouchY;
			lastTouchY = ev.getRawY();
			// The header responds only at the top of the list, and only while it is already
			// showing or the finger moves down. Moving up shrinks an open header, and the 1.8
			// divisor damps the pull, so 90 px of finger travel grows it by 50 px.
			if (getFirstVisiblePosition() == 0 && (headerView.getVisibleHeight() > 0 || deltaY > 0)) {
				updateHeaderHeight(deltaY / 1.8f);
				notifyScroll();
			} else if (getLastVisiblePosition() == totalItemCount - 1 && footerView.getBottomMargin() <= 0 && deltaY < 0) {
			}
			break;
		default:
			// The default case covers up, cancel and any other action, so all of them end the
			// gesture.
			lastTouchY = -1; // reset
			if (getFirstVisiblePosition() == 0) {
				// invoke refresh
				if (headerView.getVisibleHeight() > refreshThreshold) {
					refreshing = true;
					headerView.setState(2);
					if (refreshListener != null) {
						refreshListener.onRefresh();
					}
				}
				resetHeaderHeight();
			} else if (getLastVisiblePosition() == totalItemCount - 1) {
				// invoke load more.
				if (pullLoadEnabled && footerView.getBottomMargin() > 50 && !loading) {
					startLoading();
				}
			}
			break;
		}
		return super.onTouchEvent(ev);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// The flag adds the footer exactly once across repeated setAdapter calls, and always
		// before the adapter is set.
		if (!footerAdded) {
			footerAdded = true;
			addFooterView(footerView);
		}
		super.setAdapter(adapter);
	}

	@Override
	public void setOnScrollListener(OnScrollListener listener) {
		scrollListener = listener;
	}

	/**
	 * Enables pull to load more in this list view
	 * 
	 * @param enable
	 *            - true to enable, false to disable
	 */
	public void setPullLoadEnable(boolean enable) {
		pullLoadEnabled = enable;
		// Disabling hides the footer and drops its click listener. Enabling shows it and resets
		// the loading flag and footer state.
		if (!pullLoadEnabled) {
			footerView.setOnClickListener(null);
			footerView.setVisibility(View.GONE);
			setFooterDividersEnabled(false);
		} else {
			footerView.setVisibility(View.VISIBLE);
			loading = false;
			footerView.setState(0);
			setFooterDividersEnabled(true);
			footerView.setOnClickListener(new PullToRefreshClickListener(this));
		}
	}

	/**
	 * Sets the pull-to-refresh listener on this view
	 * 
	 * @param pullToRefreshListViewListener
	 *            - the listener to set
	 */
	public void setPullToRefreshListViewListener(RefreshListener pullToRefreshListViewListener) {
		refreshListener = pullToRefreshListViewListener;
	}
}

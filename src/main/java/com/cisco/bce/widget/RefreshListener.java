package com.cisco.bce.widget;

/**
 * Listener for pull-to-refresh events.
 */
public interface RefreshListener {
	
	/**
	 * Invoked when a refresh is requested.
	 */
	public void onRefresh();
    
	/**
	 * Invoked when the refresh is completed.
	 */
	public void onRefreshComplete();
}

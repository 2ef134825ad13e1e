/*
 * Contract for the state of a paged message list. It covers binding views to loaded content and
 * setting the account, filters, page size and page. It also covers starting and stopping loads and
 * refresh indicators, and saving and restoring state through a Bundle.
 */
package com.cisco.bce.fragment.states;

import android.os.Bundle;
import android.view.View;

import com.cisco.bce.dbObject.Account;
import com.cisco.bce.model.ManageStateContent;

public interface ManageMasterState {
	public void stopRefreshing();
	public void setPageSize(int pageSize);
	public void saveState(Bundle outState);
	public void bindView(View rootView, ManageStateContent content);
	public void setAccount(Account account);
	public void setSelectionFilter(String selection);
	public void setLocalFilter(boolean value);
	public void reloadPage(boolean clearSelection, boolean reset);
	public void resumeRefresh();
	public void restoreState(Bundle savedInstanceState);
	public void reloadCurrentPage(boolean clearSelection);
	public void setPageNumber(int pageNumber);
	public void clearPageRefreshing();
	public void goToPage(int page);
	public void startUpdating();
	public void stopUpdating();
    public void refreshFromFirstPage();
    public void reloadPageRefresh();
	public void retryLoad();
	public int getPageNumber();
    public boolean hasResults();
    public void reloadWithCache();
}

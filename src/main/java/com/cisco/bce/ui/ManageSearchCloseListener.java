/*
 * On search close, rebuilds the options menu and sends a SEARCH_CHANGED bundle with a null query,
 * but only when the paginator fragment is present. It returns false so the SearchView still
 * performs its default close, clearing and collapsing.
 */
package com.cisco.bce.ui;

import android.os.Bundle;
import android.widget.SearchView;

import com.cisco.bce.R;
import com.cisco.bce.fragment.PaginatorFragment;
import com.cisco.bce.utils.FragmentAction;

class ManageSearchCloseListener implements SearchView.OnCloseListener {
	final SimpleManageScreen screen;

	ManageSearchCloseListener(SimpleManageScreen simpleManageScreen) {
		this.screen = simpleManageScreen;
	}

	@Override
	public boolean onClose() {
		screen.invalidateOptionsMenu();
		// The cast assumes the fragment at the manage screen id is a PaginatorFragment. When none
		// is there, the search state is left unchanged.
		PaginatorFragment pager = (PaginatorFragment) screen
				.getFragmentManager().findFragmentById(R.id.manageScreen);
		if (pager != null) {
			Bundle changeAction = new Bundle();
			changeAction.putString("FragmentAction",
					FragmentAction.SEARCH_CHANGED.name());
			changeAction.putString("selectionCore", null);
			screen.applySearchFromBundle(changeAction);
		}

		return false;
	}
}

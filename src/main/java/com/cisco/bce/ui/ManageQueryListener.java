/*
 * Forwards each search text change and each submission to the manage screen as a SEARCH_CHANGED
 * bundle. The bundle's selectionCore holds the query text; change and submit build identical
 * bundles.
 */
package com.cisco.bce.ui;

import android.os.Bundle;
import android.widget.SearchView;

import com.cisco.bce.utils.FragmentAction;

class ManageQueryListener implements SearchView.OnQueryTextListener {
	final SimpleManageScreen screen;

	ManageQueryListener(SimpleManageScreen simpleManageScreen) {
		this.screen = simpleManageScreen;
	}

	@Override
	public boolean onQueryTextChange(String s) {
		Bundle changeAction = new Bundle();
		changeAction.putString("FragmentAction", FragmentAction.SEARCH_CHANGED
				.name());
		changeAction.putString("selectionCore", s);
		screen.applySearchFromBundle(changeAction);
		// True marks the change as handled, so the SearchView takes no default action for it.
		return true;
	}

	@Override
	public boolean onQueryTextSubmit(String s) {
		Bundle changeAction = new Bundle();
		changeAction.putString("FragmentAction", FragmentAction.SEARCH_CHANGED
				.name());
		changeAction.putString("selectionCore", s);
		screen.applySearchFromBundle(changeAction);

		// False leaves the submission to the SearchView's default handling after the screen has
		// applied the query.
		return false;
	}
}

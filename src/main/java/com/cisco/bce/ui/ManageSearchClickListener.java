/*
 * When the search view is clicked, rebuilds the options menu and resets the manage screen's search
 * to an empty query. It then attaches the screen's query listener, so later typing reaches the
 * screen, and shows a short toast saying the search covers local data.
 */
package com.cisco.bce.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.SearchView;
import android.widget.Toast;

import com.cisco.bce.R;
import com.cisco.bce.utils.FragmentAction;

class ManageSearchClickListener implements View.OnClickListener {
	final SimpleManageScreen screen;

	ManageSearchClickListener(SimpleManageScreen simpleManageScreen) {
		this.screen = simpleManageScreen;
	}

	@Override
	public void onClick(View v) {
		screen.invalidateOptionsMenu();
		Bundle changeAction = new Bundle();
		changeAction.putString("FragmentAction", FragmentAction.SEARCH_CHANGED
				.name());
		// An empty string here, unlike the null that the close listener sends, so the screen
		// receives the two cases as different values.
		changeAction.putString("selectionCore", "");
		screen.applySearchFromBundle(changeAction);
		// The cast assumes this listener is set on a SearchView.
		SearchView searchView = (SearchView) v;
		searchView.setOnQueryTextListener(screen.queryListener);
		Toast.makeText(screen, R.string.msg_searching_in_local_data, Toast.LENGTH_SHORT).show();
	}
}

/*
 * The screen stacks three fragments in fixed containers and moves between them by changing view
 * visibility. onCreate registers the ActionList actions, adds the fragments only on a fresh start,
 * and calls restoreView on the two upper containers. onBackPressed reveals hidden containers, the
 * middle one before the top one, before it lets the screen close.
 */
package com.cisco.bce.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.cisco.bce.R;
import com.cisco.bce.applicationController.BaseBCEActivity;
import com.cisco.bce.fragment.AboutFragment;
import com.cisco.bce.fragment.ThirdPartyListFragment;
import com.cisco.bce.fragment.ThirdPartyTextFragment;
import com.cisco.bce.ui.actions.Action;
import com.cisco.bce.ui.actions.ActionList;
import com.cisco.bce.ui.fragments.requests.BceFragmentThirdPartyListRequest;

/**
 * About screen: the about page stacked over the third-party list, stacked over a notice's text.
 * The actions of ActionList hide the top screen; back shows the last hidden one again.
 */
public class AboutScreen extends BaseBCEActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.screen_about);

		// ActionList is iterated as raw Objects, so each entry is cast to Action; any other type
		// would throw ClassCastException.
		for (Object action : new ActionList()) {
			addAction((Action) action);
		}

		// Fragments are restored by the framework after recreation.
		if (savedInstanceState == null) {
			getFragmentManager().beginTransaction()
					.add(R.id.firstScreen, AboutFragment.newInstance())
					.add(R.id.secondScreen, ThirdPartyListFragment.newInstance())
					.add(R.id.thirdScreen, ThirdPartyTextFragment.newInstance())
					.commit();
		}
		// This runs on every creation, including after recreate, so the two upper containers get
		// restoreView whether or not the fragments were just added; the third container is never
		// passed.
		restoreView(findViewById(R.id.firstScreen));
		restoreView(findViewById(R.id.secondScreen));
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.about_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.menu_third_party) {
			showRequest(new BceFragmentThirdPartyListRequest());
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onBackPressed() {
		View first = findViewById(R.id.firstScreen);
		View second = findViewById(R.id.secondScreen);
		// The middle container is checked first. With the text showing and both upper containers
		// hidden, one back reveals the list and a second back reveals the about page; back leaves
		// the screen only when both are visible.
		if (second.getVisibility() != View.VISIBLE) {
			showView(second);
		} else if (first.getVisibility() != View.VISIBLE) {
			showView(first);
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public void recreateView() {
		// recreate rebuilds the activity, so onCreate runs again with a saved state and skips
		// adding the fragments.
		recreate();
	}
}

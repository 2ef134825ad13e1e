/*
 * On each layout change of the search view, in phone portrait mode only, swaps the compose menu
 * item's icon. The item shows a blank icon while the search view is expanded and the compose icon
 * while it is iconified. The menu captured at construction must be the one holding that item.
 */
package com.cisco.bce.ui;

import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.SearchView;

import com.cisco.bce.R;

class ManageLayoutChangeListener implements View.OnLayoutChangeListener {
	final SimpleManageScreen screen;
	final Menu menu;

	ManageLayoutChangeListener(SimpleManageScreen simpleManageScreen, Menu menu) {
		this.screen = simpleManageScreen;
		this.menu = menu;
	}

	@Override
	public void onLayoutChange(View v, int left, int top, int right,
			int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
		boolean portrait = screen.getResources().getBoolean(
				R.bool.phone_portrait_mode);
		if (portrait) {
			// The cast assumes this listener is attached only to a SearchView; any other view
			// throws ClassCastException.
			SearchView searchView = (SearchView) v;
			if (!searchView.isIconified()) {
				// Every item is scanned rather than looked up, so each item carrying the compose
				// id gets the new icon.
				for (int i = 0; i < menu.size(); i++) {
					MenuItem item = menu.getItem(i);
					if (item.getItemId() == R.id.menuCompose) {
						item.setIcon(R.drawable.empty_menu_item);
					}
				}
			} else {
				for (int i = 0; i < menu.size(); i++) {
					MenuItem item = menu.getItem(i);
					if (item.getItemId() == R.id.menuCompose) {
						item.setIcon(R.drawable.menu_compose);
					}
				}
			}
		}
	}
}

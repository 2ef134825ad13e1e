/*
 * Layout listener on the search view that, in phone portrait mode, swaps the compose menu icon on
 * each layout change: a blank icon while the search view is expanded and the compose icon once it
 * is collapsed to its icon.
 */
package com.cisco.bce.fragment;

import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.SearchView;

import com.cisco.bce.R;

class SearchLayoutListener implements View.OnLayoutChangeListener {
    final MessageListFragment searchFragment;
    final Menu menu;

    SearchLayoutListener(MessageListFragment instance, Menu optionsMenu) {
        searchFragment = instance;
        menu = optionsMenu;
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft,
                               int oldTop, int oldRight, int oldBottom) {
        if (searchFragment.getResources().getBoolean(R.bool.phone_portrait_mode)) {
            // isIconified is true when the search is collapsed, so "visible" here means the
            // compose icon should be shown.
            boolean visible = ((SearchView) v).isIconified();

            if (!visible) {
                // Every menu item is checked, so each item with the compose id gets the new icon.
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

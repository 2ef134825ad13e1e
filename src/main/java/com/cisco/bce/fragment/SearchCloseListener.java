/*
 * Close listener for the search view that restores the settings menu item on single-pane layouts
 * and reports SEARCH_CHANGED with a null selectionCore to the host activity.
 */
package com.cisco.bce.fragment;

import android.os.Bundle;
import android.view.Menu;
import android.widget.SearchView;

import com.cisco.bce.R;
import com.cisco.bce.host.FragmentResultCallback;
import com.cisco.bce.utils.FragmentAction;

class SearchCloseListener implements SearchView.OnCloseListener {
    final MessageListFragment searchFragment;
    final Menu menu;

    SearchCloseListener(MessageListFragment instance, Menu optionsMenu) {
        searchFragment = instance;
        menu = optionsMenu;
    }

    @Override
    public boolean onClose() {
        if (!searchFragment.getActivity().getResources().getBoolean(R.bool.two_pane)) {
            menu.findItem(R.id.landing_settings_page).setVisible(true);
        }
        Bundle data = new Bundle();
        data.putString("FragmentAction", FragmentAction.SEARCH_CHANGED.name());
        // Null here differs from the empty string sent when search is opened.
        data.putString("selectionCore", null);
        FragmentResultCallback activity = (FragmentResultCallback) searchFragment.getActivity();
        if (activity != null) {
            activity.onFragmentResult(searchFragment, searchFragment.getTag(), data);
        }
        // Returning false lets the SearchView carry out its default close behaviour, clearing the
        // query and collapsing to its icon.
        return false;
    }
}

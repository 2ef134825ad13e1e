/*
 * Query listener that runs the message list search on every text change and again on submit.
 */
package com.cisco.bce.fragment;

import android.widget.SearchView;

class SearchQueryListener implements SearchView.OnQueryTextListener {
    final MessageListFragment searchFragment;

    SearchQueryListener(MessageListFragment instance) {
        searchFragment = instance;
    }

    @Override
    public boolean onQueryTextChange(String searchTerm) {
        searchFragment.search(searchTerm);
        // True marks the change as handled by this listener.
        return true;
    }

    @Override
    public boolean onQueryTextSubmit(String searchTerm) {
        searchFragment.search(searchTerm);
        // False lets the SearchView take its default submit action after the search runs.
        return false;
    }
}

package com.cisco.bce.fragment;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.SearchView;

import com.cisco.bce.R;
import com.cisco.bce.host.FragmentResultCallback;
import com.cisco.bce.utils.FragmentAction;

/**
 * Click handler for the message list's search view. When a password, info-progress or content
 * fragment is present, it hides the keyboard and hands off to SearchKeyboardRunnable, which waits
 * for the keyboard to close, presses back and then opens search; otherwise it opens search at
 * once. Opening search means reporting SEARCH_CHANGED with an empty selectionCore to the host,
 * attaching the fragment's query listener and focusing the search view.
 */
class SearchClickListener implements View.OnClickListener {
    final MessageListFragment searchFragment;
    final Menu menu;

    SearchClickListener(MessageListFragment instance, Menu optionsMenu) {
        searchFragment = instance;
        menu = optionsMenu;
    }

    @Override
    public void onClick(View v) {
        if (!searchFragment.getActivity().getResources().getBoolean(R.bool.two_pane)) {
            // On single-pane layouts, hide the settings item while searching.
            menu.findItem(R.id.landing_settings_page).setVisible(false);
        }
        searchFragment.searchView.clearFocus();
        Bundle data = new Bundle();
        // Finding any one of these three fragments by tag sends the click down the delayed path.
        Fragment tmp = searchFragment.getActivity().getFragmentManager().findFragmentByTag(ScreenId.PASSWORD_FRAGMENT.name());
        Fragment fragment = searchFragment.getActivity().getFragmentManager().findFragmentByTag(ScreenId.PROGRESS_FRAGMENT_GET_INFO.name());
        Fragment contentFragment = searchFragment.getActivity().getFragmentManager().findFragmentByTag(ScreenId.CONTENT_FRAGMENT.name());
        if (tmp != null || fragment != null || contentFragment != null) {
            InputMethodManager imm = (InputMethodManager) searchFragment.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            // The search view's window token is used, as no view may hold focus at this point.
            imm.hideSoftInputFromWindow(searchFragment.searchView.getWindowToken(), 0);
            // Keeps the keyboard hidden when the window next takes focus, in addition to hiding it
            // now.
            searchFragment.getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            // Poll every 100 ms until the soft keyboard is hidden.
            final Handler handler = new Handler();
            handler.postDelayed(new SearchKeyboardRunnable(this, handler), 100);

        } else {
            data.putString("FragmentAction", FragmentAction.SEARCH_CHANGED.name());
            // An empty string here differs from the null that SearchCloseListener sends when
            // search is closed.
            data.putString("selectionCore", "");
            // The host may be null if the fragment was detached; the clicked view must be the
            // SearchView, as it is cast below.
            FragmentResultCallback activity = (FragmentResultCallback) searchFragment.getActivity();
            if (activity != null) {
                activity.onFragmentResult(searchFragment, searchFragment.getTag(), data);
            }
            ((SearchView) v).setOnQueryTextListener(searchFragment.queryTextListener);
            ((SearchView) v).requestFocus();

            // The keyboard is forced open only when the input method reports it is accepting text.
            InputMethodManager inputMethodManager = (InputMethodManager) searchFragment.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (inputMethodManager != null) {
                if (inputMethodManager.isAcceptingText()) {
                    inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
                }
            }
        }
    }
}

/*
 * Focus listener for the login field that, on gaining focus while the fragment is resumed, filters
 * with an empty string and opens the drop-down without any typing.
 */
package com.cisco.bce.fragment;

import android.view.View;

import com.cisco.bce.widget.MyAutoCompleteText;

class SuggestionFocusListener implements View.OnFocusChangeListener {
    final LoginFragment suggestionFragment;

    SuggestionFocusListener(LoginFragment instance) {
        suggestionFragment = instance;
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        // Losing focus, or gaining it before the fragment is resumed, does nothing.
        if (hasFocus && suggestionFragment.isResumed()) {
            ((MyAutoCompleteText) view).performFiltering("", 0);
            ((MyAutoCompleteText) view).showDropDown();
        }
    }
}

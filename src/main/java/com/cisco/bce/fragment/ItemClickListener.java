/*
 * Click listener for the login field's suggestion list: a normal entry's text, lowercased, is
 * passed to loadStoredPassword, while the last entry empties the field and returns focus to it.
 */
package com.cisco.bce.fragment;

import android.view.View;
import android.widget.AdapterView;

class ItemClickListener implements AdapterView.OnItemClickListener {
    final LoginFragment suggestionFragment;

    ItemClickListener(LoginFragment instance) {
        suggestionFragment = instance;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The last entry clears the field instead of selecting a value.
        if (position != suggestionFragment.views.getLoginField().getAdapter().getCount() - 1) {
            // With 4 adapter entries, positions 0 to 2 load a stored password and position 3
            // clears; the item's toString is lowercased before the lookup.
            suggestionFragment.loadStoredPassword(suggestionFragment.views.getLoginField().getAdapter().getItem(position).
                    toString().toLowerCase());
        } else {
            suggestionFragment.views.getLoginField().setText("");
            suggestionFragment.views.getLoginField().requestFocus();
        }
    }
}

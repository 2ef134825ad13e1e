/*
 * Gives a menu item the local-filter title and icon and hides it; RemoveFilterBinder leaves
 * visibility unchanged, so the item stays hidden.
 */
package com.cisco.bce.ui.filter2;

import android.content.res.Resources;
import android.view.MenuItem;

import com.cisco.bce.R;

class FilterLocalBinder implements MenuItemBinder {

    @Override
    public void apply(MenuItem menuItem, Resources res) {
        menuItem.setTitle(res.getString(R.string.label_filter_local));
        menuItem.setIcon(R.drawable.menu_filter_local);
        menuItem.setVisible(false);
    }
    
}

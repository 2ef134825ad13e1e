/*
 * Gives a menu item the remove-filter title and icon, leaving its visibility as it was.
 */
package com.cisco.bce.ui.filter2;

import android.content.res.Resources;
import android.view.MenuItem;

import com.cisco.bce.R;

class RemoveFilterBinder implements MenuItemBinder {

    @Override
    public void apply(MenuItem menuItem, Resources res) {
        menuItem.setTitle(res.getString(R.string.label_remove_filter));
        menuItem.setIcon(R.drawable.menu_remove_filter);
    }

}

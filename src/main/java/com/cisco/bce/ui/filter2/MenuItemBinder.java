package com.cisco.bce.ui.filter2;

import android.content.res.Resources;
import android.view.MenuItem;

/**
 * Applies a title, icon or visibility state to one menu item.
 */
interface MenuItemBinder {
    
    /**
     * Binds data to menu item
     * 
     * @param menuItem    the menu item to bind
     * @param res    the resources used to resolve strings
     */
    void apply(MenuItem menuItem, Resources res);
    
}

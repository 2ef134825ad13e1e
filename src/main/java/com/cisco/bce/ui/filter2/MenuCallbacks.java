package com.cisco.bce.ui.filter2;

import android.view.Menu;

/**
 * Callbacks from the menu
 * 
 *
 */
public interface MenuCallbacks extends MenuCallbacksBase {
    
    /**
     * Invoked on creation of menu
     * 
     * @param menu    a reference to menu instance
     */
    void createMenu(Menu menu);
    
    /**
     * Invoked on preparation of menu
     * 
     * @param menu    a reference to menu instance 
     */
    void prepareMenu(Menu menu);
    
}

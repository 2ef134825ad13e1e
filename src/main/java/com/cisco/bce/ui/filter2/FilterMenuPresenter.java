/*
 * Sets up the filter entry of a menu through the binder whose class name is the current state. The
 * state starts as FilterLocalBinder's name and is saved to and restored from a bundle under
 * "currentStateClassName". createMenu and prepareMenu both look the binder up in BinderRegistry
 * and apply it to the same item.
 */
package com.cisco.bce.ui.filter2;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.cisco.bce.R;

/**
 * Controls the filter item of the ActionBar menu
 * 
 *
 */
public class FilterMenuPresenter implements MenuCallbacks, StateCallbacks {

    private ResourceProvider callback;
    
    private String stateClassName;
    
    private int filterItemId = R.id.menu_filter_local;

    /**
     * Construct new object.
     * 
     * @param callback    the reference to the resource provider
     */
    public FilterMenuPresenter(ResourceProvider callback){
        if ( callback == null ) {
            throw new NullPointerException("Callback is null");
        }
        this.callback = callback;
        stateClassName = FilterLocalBinder.class.getName();
    }
    
    @Override
    public void saveState(Bundle data) {
        data.putString("currentStateClassName", stateClassName);
    }

    @Override
    public void createMenu(Menu menu) {
        MenuItemBinder binder = BinderRegistry.getBinder(stateClassName);
        // The menu must contain R.id.menu_filter_local, since the binder is applied to the found
        // item directly.
        MenuItem item = menu.findItem(filterItemId);
        binder.apply(item, callback.getResources());
    }

    @Override
    public void restoreState(Bundle savedState) {
        // The bundle must carry a name BinderRegistry knows; a missing key gives null, and the
        // next menu call then fails on a null binder.
        stateClassName = savedState.getString("currentStateClassName");
    }

    @Override
    public void prepareMenu(Menu menu) {
        MenuItemBinder binder = BinderRegistry.getBinder(stateClassName);
        MenuItem item = menu.findItem(filterItemId);
        binder.apply(item, callback.getResources());
    }

}

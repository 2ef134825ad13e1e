/*
 * Declares the screen operations that presenters and actions call on their host, so they hold this
 * interface rather than an Activity. Int ids look up views, fragments, strings and ModeHolder
 * objects. restoreState may fail with StateSavedException.
 */
package com.cisco.bce.ui.host;

import android.app.Fragment;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.cisco.bce.ui.LifecycleDispatcher;
import com.cisco.bce.ui.exception.StateSavedException;

/**
 * The operations a screen host exposes to presenters and actions, including view and fragment
 * lookup, strings, toasts, fragment replacement, queries and state restore.
 */
public interface ActivityHost {

    View findViewById(int i);

    Fragment getFragment(int i);

    String getString(int id);

    String getString(int id, Object... args);

    LifecycleDispatcher getLifecycleOwner();

    void showToast(String text, int duration);

    void replaceFragment(int resourceForFillScreen, Fragment fragment, String string);

    void invalidateOptionsMenu();

    void startActivity(Intent intent);
    
    void reload();
    
    /**
     * Parameters follow the ContentResolver.query order: URI, projection, selection, selection
     * arguments, then sort order.
     */
    Cursor query2(Uri mListUri, String[] strings, String where,
            String[] selectionArgs, String sortOrder);
    
    /**
     * Returns the mode holder for the given id.
     */
    ModeHolder getScreenState(int id); 
    
    void restoreState(Bundle savedInstanceState) throws StateSavedException;
    
    void finish2();

}
